/*
 * Derived-query repository for CustomActivityMidyearTenPercentGiveRecordTable rows, looked up by
 * id, customId, activityId or creditStatus. Methods with the find prefix lock their results, while
 * the get and exists methods read unlocked.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityMidyearTenPercentGiveRecordTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityMidyearTenPercentGiveRecordRepository extends BaseRepository<CustomActivityMidyearTenPercentGiveRecordTable> {
    CustomActivityMidyearTenPercentGiveRecordTable getFirstByCustomId(Long customId);

    CustomActivityMidyearTenPercentGiveRecordTable getFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityMidyearTenPercentGiveRecordTable findFirstByCustomId(Long customId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityMidyearTenPercentGiveRecordTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityMidyearTenPercentGiveRecordTable> findAllByIdIn(List<Long> ids);

    /**
     * Locks every record with the given creditStatus until the transaction ends.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityMidyearTenPercentGiveRecordTable> findAllByCreditStatus(Integer creditStatus);

    List<CustomActivityMidyearTenPercentGiveRecordTable> getAllByActivityId(Long id);

    /**
     * This is true when any record has both the given activityId and login, and no entity is
     * loaded.
     */
    boolean existsByActivityIdAndLogin(Long activityId, Long login);
}
