/*
 * Derived-query repository for CustomActivityHundredEliteAgentVipTable rows, keyed by id, customId
 * or login and filtered by status lists. Methods with the find prefix lock their rows for the
 * caller's transaction, while the get and exists methods do not. The final query locks every row
 * whose activityStartTime is on or before the given date and whose status and validStatus match.
 * That date comes from the parameter named revokeDate.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityHundredEliteAgentVipTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityHundredEliteAgentVipRepository extends BaseRepository<CustomActivityHundredEliteAgentVipTable> {
    /**
     * This is true only when customId and login both match and the status is one of the listed
     * values.
     */
    boolean existsByCustomIdAndLoginAndStatusIn(Long customId, Long login, List<Integer> status);

    boolean existsByCustomId(Long customId);

    CustomActivityHundredEliteAgentVipTable getFirstByCustomIdAndStatusIn(Long customId, List<Integer> status);

    /**
     * Locking form of getFirstByCustomIdAndStatusIn. It yields null when no row qualifies.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityHundredEliteAgentVipTable findFirstByCustomIdAndStatusIn(Long customId, List<Integer> status);

    CustomActivityHundredEliteAgentVipTable getFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityHundredEliteAgentVipTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityHundredEliteAgentVipTable> findAllByIdIn(List<Long> ids);

    /**
     * The parameter named txTicketNo binds by position to the login property, and the matched row
     * is locked.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityHundredEliteAgentVipTable findFirstByLogin(Long txTicketNo);

    /**
     * 激活的不生效的
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityHundredEliteAgentVipTable> findAllByActivityStartTimeLessThanEqualAndStatusAndValidStatus(Date revokeDate, Integer status, Integer validStatus);
}
