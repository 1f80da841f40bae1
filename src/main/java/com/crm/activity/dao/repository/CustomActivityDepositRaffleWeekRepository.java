/*
 * Reads weekly deposit raffle rows by customer, id, serial or customer list. Find methods take
 * pessimistic write locks that must run in a transaction. The get and exists methods read the same
 * rows without locking.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleWeekTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * 客户存款 每周必抽
 */
@Repository
public interface CustomActivityDepositRaffleWeekRepository extends BaseRepository<CustomActivityDepositRaffleWeekTable> {


    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositRaffleWeekTable findFirstByCustomId(Long customId);

    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositRaffleWeekTable findFirstById(Long id);

    /**
     * Locks the first row with the serial, or returns null when the serial is unused.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositRaffleWeekTable findFirstBySerial(String serial);

    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityDepositRaffleWeekTable> findAllByCustomIdIn(List<Long> customId);


    CustomActivityDepositRaffleWeekTable getFirstById(Long id);

    /**
     * Unlocked check that a serial already has a row; without a lock, another transaction can
     * insert one right after a false result.
     */
    boolean existsBySerial(String serial);

    /**
     * Unlocked read of the first row with the serial, with no fixed order when the serial repeats.
     */
    CustomActivityDepositRaffleWeekTable getFirstBySerial(String serial);


}
