// Stands in for the shared library: the base of every repository, with the old list forms.
package com.crm.rely.backend.dao.repository;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.repository.NoRepositoryBean;

@NoRepositoryBean
public interface BaseRepository<T> extends JpaRepository<T, Long> {

    default List<T> save(List<T> entities) {
        return saveAll(entities);
    }

    default void delete(List<T> entities) {
        deleteAll(entities);
    }
}
