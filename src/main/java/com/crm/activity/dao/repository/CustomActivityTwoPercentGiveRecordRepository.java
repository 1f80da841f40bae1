/*
 * Spring Data repository over two-percent-give record rows. It has unlocked reads by id, custom id
 * or activity, write-locking reads by id, custom id, id list or credit status, and an existence
 * check per activity and login. Locked reads need an active transaction and hold their locks until
 * it ends.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityTwoPercentGiveRecordTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityTwoPercentGiveRecordRepository extends BaseRepository<CustomActivityTwoPercentGiveRecordTable> {
    
    CustomActivityTwoPercentGiveRecordTable getFirstByCustomId(Long id);
    
    CustomActivityTwoPercentGiveRecordTable getFirstById(Long id);
    
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityTwoPercentGiveRecordTable findFirstByCustomId(Long id);
    
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityTwoPercentGiveRecordTable findFirstById(Long id);
    
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityTwoPercentGiveRecordTable> findAllByIdIn(List<Long> idList);
    
    /**
     * Locks all rows with this credit status together, so concurrent callers using the same status
     * wait on each other.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityTwoPercentGiveRecordTable> findAllByCreditStatus(Integer creditStatus);
    
    /**
     * Unlocked; an activity with no records yields an empty list.
     */
    List<CustomActivityTwoPercentGiveRecordTable> getAllByActivityId(Long id);
    
    /**
     * True when at least one record pairs this activity with this login, checked without loading
     * the row.
     */
    boolean existsByActivityIdAndLogin(Long activityId, Long login);
}
