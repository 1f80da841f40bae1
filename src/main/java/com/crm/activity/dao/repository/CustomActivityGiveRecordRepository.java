/*
 * Derived-query repository for CustomActivityGiveRecordTable rows, looked up by id, customId,
 * activityId or creditStatus. Each locked method with the find prefix pairs with an unlocked get
 * read of the same rows.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityGiveRecordTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityGiveRecordRepository extends BaseRepository<CustomActivityGiveRecordTable> {
    CustomActivityGiveRecordTable getFirstByCustomId(Long customId);

    CustomActivityGiveRecordTable getFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityGiveRecordTable findFirstByCustomId(Long customId);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityGiveRecordTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityGiveRecordTable> findAllByIdIn(List<Long> ids);

    /**
     * Locks every record with the given creditStatus until the transaction ends.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityGiveRecordTable> findAllByCreditStatus(Integer creditStatus);

    List<CustomActivityGiveRecordTable> getAllByActivityId(Long id);

    /**
     * Checks for existence without returning an entity. It is true when at least one record has
     * both the given activityId and login.
     */
    boolean existsByActivityIdAndLogin(Long activityId, Long login);
}
