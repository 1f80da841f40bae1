/*
 * Reads deposit raffle aim rows by customer, id, customer and date, and by status against an end
 * time. Single-row and customer-list find methods lock rows, while the two find-all-by-status
 * queries and the get and exists methods read without a lock. GreaterThan and LessThan are strict,
 * so a row whose end time equals the given time matches neither status query.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleAimTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityDepositRaffleAimRepository extends BaseRepository<CustomActivityDepositRaffleAimTable> {



    /**
     * No ordering is given, so when a customer has several aims, which row is locked and returned
     * is not fixed.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositRaffleAimTable findFirstByCustomId(Long customId);

    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositRaffleAimTable findFirstById(Long id);

    /**
     * Locks the aims of every listed customer in one query, holding them until the transaction
     * ends.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityDepositRaffleAimTable> findAllByCustomIdIn(List<Long> customId);
    CustomActivityDepositRaffleAimTable getFirstById(Long id);

    /**
     * The end time must be strictly later, so with the current time passed, an aim ending exactly
     * now is not counted; true means at least one row matched.
     */
    boolean existsByCustomIdAndAimStatusAndEndTimeGreaterThan(Long customId, Integer aimStatus, Date endTime);

    /**
     * Uses the same filter as the exists check but returns the first matching row, or null,
     * without a lock or a fixed order.
     */
    CustomActivityDepositRaffleAimTable getFirstByCustomIdAndAimStatusAndEndTimeGreaterThan(Long customId, Integer aimStatus, Date endTime);

    /**
     * 根据客户Id和抽奖日期获取抽奖目标
     *
     * @param customId 客户Id
     * @param aimDate  抽奖日期
     * @return 抽奖目标集合
     */
    List<CustomActivityDepositRaffleAimTable> getAllByCustomIdAndAimDate(Long customId, Date aimDate);


    /**
     * 根据aimStatus以及抽奖结束时间早于给定时间的数据
     * @param aimStatus 活动状态
     * @param endTime 比较时间
     * @return  抽奖目标集合
     */
    List<CustomActivityDepositRaffleAimTable> findAllByAimStatusAndEndTimeLessThan(Integer aimStatus, Date endTime);

    /**
     * 根据aimStatus以及抽奖结束时间晚于给定时间的数据
     * @param aimStatus 活动状态
     * @param endTime 比较时间
     * @return  抽奖目标集合
     */
    List<CustomActivityDepositRaffleAimTable> findAllByAimStatusAndEndTimeGreaterThan(Integer aimStatus, Date endTime);
}
