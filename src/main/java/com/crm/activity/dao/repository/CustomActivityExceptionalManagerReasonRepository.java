/*
 * Spring Data JPA repository for CustomActivityExceptionalManagerReasonTable rows, with queries
 * derived from the method names. Methods with the find prefix take a pessimistic write lock that
 * lasts until the surrounding transaction ends. Methods with the get prefix read the same rows
 * without a lock.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityExceptionalManagerReasonTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityExceptionalManagerReasonRepository extends BaseRepository<CustomActivityExceptionalManagerReasonTable> {

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityExceptionalManagerReasonTable findFirstById(Long id);

    CustomActivityExceptionalManagerReasonTable getFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityExceptionalManagerReasonTable> findAllByIdIn(List<Long> ids);

    /**
     * Returns the rows whose id is outside the given list, without locking them. getAllByIdNotNull
     * below returns every row with a non-null id.
     */
    List<CustomActivityExceptionalManagerReasonTable> getAllByIdNotIn(List<Long> ids);
    List<CustomActivityExceptionalManagerReasonTable>  getAllByIdNotNull();
}
