/*
 * Reads and locks CustomActivityDollarTable rows. Each id lookup comes in a plain form and a
 * row-locking form, alongside a locking batch by status and a lookup by owner and status.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityDollarTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;

public interface CustomActivityDollarRepository extends BaseRepository<CustomActivityDollarTable> {
    CustomActivityDollarTable getFirstById(Long id);

    /**
     * Same match as getFirstById, but takes a pessimistic write lock that is held until the
     * surrounding transaction ends, so it must run inside one.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDollarTable findFirstById(Long id);

    /**
     * Locks every row with the given status at once, so other writers wait on all of them until
     * commit.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityDollarTable> findByStatus(Integer status);

    /**
     * Returns the first match, or null when none exists.
     */
    CustomActivityDollarTable getFirstByCustomIdAndStatus(Long customId, Integer status);


}
