/*
 * Spring Data repository of hundred-agent rows, with every query derived from its method name. The
 * get* methods read without a lock. The find* methods take a pessimistic write lock until the
 * caller's transaction ends, so they need one.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityHundredAgentTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityHundredAgentRepository extends BaseRepository<CustomActivityHundredAgentTable> {

    /**
     * Unlocked read by id, for callers that only look at the row.
     */
    CustomActivityHundredAgentTable getFirstById(Long id);

    /**
     * Locked counterpart of getFirstById, for callers that change the row.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityHundredAgentTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityHundredAgentTable findFirstByLogin(Long login);

    /**
     * With several matching rows, only the first is returned.
     */
    CustomActivityHundredAgentTable getFirstByCustomIdAndStatusIn(Long customId, List<Integer> status);

    /**
     * Locked form of the query above.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityHundredAgentTable findFirstByCustomIdAndStatusIn(Long customId, List<Integer> status);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityHundredAgentTable> findAllByIdIn(List<Long> ids);

    /**
     * Locks every row whose activityStartTime is at or before the given date and whose status and
     * validStatus match exactly. Passing the current time selects the rows whose activity has
     * already started.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityHundredAgentTable> findAllByActivityStartTimeLessThanEqualAndStatusAndValidStatus(Date activityStartTime, Integer status, Integer validStatus);
}
