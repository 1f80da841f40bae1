/*
 * Reads and locks CustomActivityMonthlyGiveTable rows. Plain and locking lookups by id sit next to
 * a locking batch by status and a single lookup by owner and status.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityMonthlyGiveTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;

public interface CustomActivityMonthlyGiveRepository extends
        BaseRepository<CustomActivityMonthlyGiveTable> {
    CustomActivityMonthlyGiveTable getFirstById(Long id);

    /**
     * Pessimistic write lock held to transaction end, so an active transaction is required.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityMonthlyGiveTable findFirstById(Long id);

    /**
     * Locks all rows with this status together until commit.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityMonthlyGiveTable> findByStatus(Integer status);

    /**
     * Without First, Spring Data expects at most one match: two rows raise
     * IncorrectResultSizeDataAccessException, and none returns null.
     */
    CustomActivityMonthlyGiveTable getByCustomIdAndStatus(Long customId, Integer status);
}
