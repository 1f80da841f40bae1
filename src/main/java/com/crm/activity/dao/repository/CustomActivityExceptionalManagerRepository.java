/*
 * Derived-query repository for CustomActivityExceptionalManagerTable, with single and batch
 * lookups by id.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityExceptionalManagerTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityExceptionalManagerRepository extends BaseRepository<CustomActivityExceptionalManagerTable> {
    CustomActivityExceptionalManagerTable getFirstById(Long id);

    /**
     * This is the locking form of getFirstById. It holds a pessimistic write lock, so it must run
     * inside a transaction.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityExceptionalManagerTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityExceptionalManagerTable> findAllByIdIn(List<Long> ids);
}
