/*
 * Derived-query repository for CustomActivityMidyearTenPercentGiveTable rows, looked up by id or
 * customId. It also has one batch query by end time and status. Methods with the find prefix lock
 * their rows.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityMidyearTenPercentGiveTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityMidyearTenPercentGiveRepository extends BaseRepository<CustomActivityMidyearTenPercentGiveTable> {
    CustomActivityMidyearTenPercentGiveTable getFirstByCustomId(Long customId);

    CustomActivityMidyearTenPercentGiveTable getFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityMidyearTenPercentGiveTable findFirstByCustomId(Long customId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityMidyearTenPercentGiveTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityMidyearTenPercentGiveTable> findAllByIdIn(List<Long> ids);

    /**
     * Locks every row whose activityEndTime is on or before the given date and whose
     * activityStatus matches. The date is bound from the parameter named revokeDate, but it is
     * compared with activityEndTime.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityMidyearTenPercentGiveTable> findAllByActivityEndTimeLessThanEqualAndActivityStatus(Date revokeDate, Integer status);
}
