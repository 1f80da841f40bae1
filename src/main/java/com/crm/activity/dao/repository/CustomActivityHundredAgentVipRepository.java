/*
 * Derived-query repository for CustomActivityHundredAgentVipTable rows, keyed by id, customId or
 * login and filtered by status lists. Methods with the find prefix take a pessimistic write lock
 * for the caller's transaction, while the get and exists methods read unlocked. The last query
 * locks every row whose activityStartTime is on or before the given date and whose status and
 * validStatus equal the given values. That date is bound from the parameter named revokeDate.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityHundredAgentVipTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityHundredAgentVipRepository extends BaseRepository<CustomActivityHundredAgentVipTable> {
    /**
     * This is true when a row has this customId and login and its status is any value in the list.
     * existsByCustomId below ignores both login and status.
     */
    boolean existsByCustomIdAndLoginAndStatusIn(Long customId, Long login, List<Integer> status);

    boolean existsByCustomId(Long customId);

    CustomActivityHundredAgentVipTable getFirstByCustomIdAndStatusIn(Long customId, List<Integer> status);

    /**
     * Locking counterpart of getFirstByCustomIdAndStatusIn. It returns null when no row for the
     * customId has a status in the list.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityHundredAgentVipTable findFirstByCustomIdAndStatusIn(Long customId, List<Integer> status);

    CustomActivityHundredAgentVipTable getFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityHundredAgentVipTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityHundredAgentVipTable> findAllByIdIn(List<Long> ids);

    /**
     * Locks the first row with the given login, or returns null if none has it.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityHundredAgentVipTable findFirstByLogin(Long login);

    /**
     * 激活的不生效的
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityHundredAgentVipTable> findAllByActivityStartTimeLessThanEqualAndStatusAndValidStatus(Date revokeDate, Integer status, Integer validStatus);
}
