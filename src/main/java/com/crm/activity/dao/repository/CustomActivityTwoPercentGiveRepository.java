/*
 * Spring Data repository over two-percent-give activity rows. It has unlocked reads by id or
 * custom id, and write-locking reads by id, custom id, id list, or end time and status. Locks hold
 * until the caller's transaction ends.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityTwoPercentGiveTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityTwoPercentGiveRepository extends BaseRepository<CustomActivityTwoPercentGiveTable> {
    
    CustomActivityTwoPercentGiveTable getFirstByCustomId(Long id);
    
    CustomActivityTwoPercentGiveTable getFirstById(Long id);
    
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityTwoPercentGiveTable findFirstByCustomId(Long id);
    
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityTwoPercentGiveTable findFirstById(Long id);
    
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityTwoPercentGiveTable> findAllByIdIn(List<Long> idList);
    
    /**
     * Selects and locks rows whose end time is at or before the given date and whose status
     * matches. With the date at 10:00, a row ending exactly at 10:00 is included.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityTwoPercentGiveTable> findAllByActivityEndTimeLessThanEqualAndActivityStatus(Date now, Integer activityStatus);
}
