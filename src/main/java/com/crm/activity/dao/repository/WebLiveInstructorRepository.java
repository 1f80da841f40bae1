/*
 * Reads WebLiveInstructorTable rows by id. Locking forms exist for one row and for a batch, and a
 * plain single read is also offered.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebLiveInstructorTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface WebLiveInstructorRepository extends BaseRepository<WebLiveInstructorTable> {
    /**
     * Holds a write lock on the row until the transaction ends.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    WebLiveInstructorTable findFirstById(Long id);

    WebLiveInstructorTable getFirstById(Long id);

    /**
     * Locks all listed rows in one query until commit.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<WebLiveInstructorTable> findAllByIdIn(List<Long> ids);
}
