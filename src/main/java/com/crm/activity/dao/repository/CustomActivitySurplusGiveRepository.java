/*
 * Reads and locks CustomActivitySurplusGiveTable rows. Locking lookups by id, by status, and by
 * login with status and revokeCredit serve updates, while plain lookups by owner serve reads.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivitySurplusGiveTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;

public interface CustomActivitySurplusGiveRepository extends
        BaseRepository<CustomActivitySurplusGiveTable> {

    /**
     * Locks the first row matching all three values until commit, or returns null when none match.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivitySurplusGiveTable findFirstByLoginAndStatusAndRevokeCredit(Long login, Integer status, Integer revokeCredit);

    /**
     * Pessimistic write lock on a single row by id.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivitySurplusGiveTable findFirstById(Long id);

    /**
     * Locks every row with the status in one query.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivitySurplusGiveTable> findByStatus(Integer status);

    /**
     * Expects at most one row. A second match raises IncorrectResultSizeDataAccessException.
     */
    CustomActivitySurplusGiveTable getByCustomIdAndStatus(Long customId, Integer status);

    /**
     * Like getByCustomIdAndStatus, but also narrowed by login, with the same one-row expectation.
     */
    CustomActivitySurplusGiveTable getByCustomIdAndLoginAndAndStatus(Long customId, Long login, Integer status);

}
