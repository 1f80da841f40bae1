/*
 * Reads deposit raffle rows by customer, id or customer list, with find methods locking the rows
 * for the calling transaction and get methods reading the same rows without a lock.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * 客户存款抽奖活动
 */
@Repository
public interface CustomActivityDepositRaffleRepository extends BaseRepository<CustomActivityDepositRaffleTable> {


    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositRaffleTable findFirstByCustomId(Long customId);

    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositRaffleTable findFirstById(Long id);

    /**
     * Locks the rows of every listed customer in one query until the transaction ends.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityDepositRaffleTable> findAllByCustomIdIn(List<Long> customId);

    CustomActivityDepositRaffleTable getFirstById(Long id);

    /**
     * This is the unlocked counterpart of findFirstByCustomId; with several rows per customer,
     * which comes first is not fixed.
     */
    CustomActivityDepositRaffleTable getFirstByCustomId(Long customId);

}
