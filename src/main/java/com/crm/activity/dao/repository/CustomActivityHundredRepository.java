/*
 * Spring Data repository of hundred-activity rows. The get* methods read without a lock. The find*
 * methods take a pessimistic write lock held until the caller's transaction ends, so they must run
 * inside one.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityHundredTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityHundredRepository extends BaseRepository<CustomActivityHundredTable> {

    /**
     * Unlocked read; findFirstById is the locking twin for updates.
     */
    CustomActivityHundredTable getFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityHundredTable findFirstById(Long id);

    /**
     * Locks the row of the login, or returns null.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityHundredTable findFirstByLogin(Long login);

    /**
     * Only the first row whose status is in the list comes back, without a lock.
     */
    CustomActivityHundredTable getFirstByCustomIdAndStatusIn(Long customId, List<Integer> status);

    /**
     * Locked form of the query above.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityHundredTable findFirstByCustomIdAndStatusIn(Long customId, List<Integer> status);

    /**
     * Locks all rows whose id is in the list.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityHundredTable> findAllByIdIn(List<Long> ids);
}
