/*
 * Repository for CustomActivityNoWorriesTable with derived lookups by id, customId and login, plus
 * one native SQL query. findAllRevoke reads custom_activity_no_worries directly, using the
 * database's now() rather than a caller-supplied time. It returns rows whose revoke_time has
 * passed, whose compensate_amount is above zero, and which match fixed values for activity_status,
 * compensate_status, revoke_status and status. It carries no @Lock, so unlike the methods with the
 * find prefix it does not lock what it returns.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityNoWorriesTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityNoWorriesRepository extends BaseRepository<CustomActivityNoWorriesTable> {
    /**
     * This is true when a row matches customId and login and its status is in the list.
     * existsByCustomId below checks customId alone.
     */
    boolean existsByCustomIdAndLoginAndStatusIn(Long customId, Long login, List<Integer> status);

    boolean existsByCustomId(Long customId);

    /**
     * 参与
     */
    CustomActivityNoWorriesTable getFirstByCustomId(Long customId);

    /**
     * Unlocked read by id. findFirstById is the locking form.
     */
    CustomActivityNoWorriesTable getFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityNoWorriesTable findFirstByCustomId(Long customId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityNoWorriesTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityNoWorriesTable> findAllByIdIn(List<Long> ids);

    /**
     * The parameter named txTicketNo binds to login by position, and the row found is locked.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityNoWorriesTable findFirstByLogin(Long txTicketNo);

    /**
     * 要检测撤回的
     */
    @Query(value = "SELECT * from custom_activity_no_worries where now()>revoke_time  and `activity_status`=1 and compensate_status=2 and compensate_amount>0 and revoke_status=0 and status in (0,3)", nativeQuery = true)
    List<CustomActivityNoWorriesTable> findAllRevoke();
}
