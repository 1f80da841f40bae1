/*
 * Reads raffle number records per customer, each with a remaining count and an expiry time. Locked
 * find methods pick records still usable, or expired with a count left, so the caller can change
 * them in the same transaction. Get methods read the same kind of rows without a lock.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleNumberRecordTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * 客户存款活动抽奖权益记录表
 */
@Repository
public interface CustomActivityDepositRaffleNumberRecordRepository extends BaseRepository<CustomActivityDepositRaffleNumberRecordTable> {



    /**
     * Locks a customer's first record regardless of remaining count or expiry; no ordering is
     * given.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositRaffleNumberRecordTable findFirstByCustomId(Long customId);


    /**
     * Both comparisons are strict: with 0 and now passed, a record with 1 left expiring later
     * qualifies, while one with 0 left or expiring exactly now does not.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositRaffleNumberRecordTable findFirstByCustomIdAndRaffleResidueNumberGreaterThanAndExpireTimeGreaterThan(Long customId, Integer raffleResidueNumber, Date currentTime);


    /**
     * This is the unlocked twin of the method above. The argument names differ, but derived
     * queries bind by position, so the second argument is the count bound and the third the expiry
     * bound.
     */
    CustomActivityDepositRaffleNumberRecordTable getFirstByCustomIdAndRaffleResidueNumberGreaterThanAndExpireTimeGreaterThan(Long customId,Integer raffleResidueCount,Date expireTime);


    /**
     *  查询过期时间早于给定时间且剩余次数大于给定值的权益记录
     * @param raffleResidueNumber  剩余次数
     * @param expireTime 比较时间
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityDepositRaffleNumberRecordTable> findAllByRaffleResidueNumberGreaterThanAndExpireTimeLessThan(Integer raffleResidueNumber, Date expireTime);


    /**
     * 查询客户过期时间晚于给定时间且剩余次数大于给定值的权益记录
     * @param customId 客户Id
     * @param raffleResidueNumber  剩余次数
     * @param expireTime 比较时间
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityDepositRaffleNumberRecordTable> findAllByCustomIdAndRaffleResidueNumberGreaterThanAndExpireTimeGreaterThan(Long customId,Integer raffleResidueNumber, Date expireTime);

    /**
     * Matches on exact equality of all three values and can return several records for one source
     * and date, or an empty list.
     */
    List<CustomActivityDepositRaffleNumberRecordTable> getAllByCustomIdAndSourceAndSourceDate(Long customId,String source,Date sourceDate);

    /**
     * Unlocked read by primary key that returns null when no row has the id.
     */
    CustomActivityDepositRaffleNumberRecordTable getFirstById(Long id);
}
