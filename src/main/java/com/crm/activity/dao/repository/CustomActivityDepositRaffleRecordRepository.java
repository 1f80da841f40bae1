/*
 * Reads deposit raffle records by customer, with a write lock, or by id, without one.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleRecordTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * 客户存款抽奖活动记录表
 */
@Repository
public interface CustomActivityDepositRaffleRecordRepository extends BaseRepository<CustomActivityDepositRaffleRecordTable> {

    /**
     * Takes a pessimistic write lock, so it must run in a transaction; no ordering is given among
     * a customer's records.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositRaffleRecordTable findFirstByCustomId(Long customId);


    /**
     * Unlocked read by id, returning null when absent.
     */
    CustomActivityDepositRaffleRecordTable getFirstById(Long id);
}
