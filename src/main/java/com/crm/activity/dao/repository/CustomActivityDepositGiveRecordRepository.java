/*
 * Reads deposit-give records by customer, id, id list, credit status or activity, and checks
 * whether an activity already has a record for a login. The find methods take pessimistic write
 * locks inside the caller's transaction, while the get and exists methods read without one.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityDepositGiveRecordTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityDepositGiveRecordRepository extends BaseRepository<CustomActivityDepositGiveRecordTable> {

    CustomActivityDepositGiveRecordTable getFirstByCustomId(Long customId);

    CustomActivityDepositGiveRecordTable getFirstById(Long id);

    /**
     * This is the locked form of getFirstByCustomId; no ordering is given, so with several records
     * for a customer the row returned is not fixed.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositGiveRecordTable findFirstByCustomId(Long customId);

    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    CustomActivityDepositGiveRecordTable findFirstById(Long id);

    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityDepositGiveRecordTable> findAllByIdIn(List<Long> ids);

    /**
     * Locks all records in the given credit status until the surrounding transaction ends.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityDepositGiveRecordTable> findAllByCreditStatus(Integer creditStatus);

    /**
     * Unlocked read that returns every record of the activity, or an empty list when there is
     * none.
     */
    List<CustomActivityDepositGiveRecordTable> getAllByActivityId(Long activityId);

    /**
     * 判断客户是否在活动赠送活动记录表中有该客户记录
     *
     * @param login 交易账号
     * @param activityId 活动ID
     * @return 是否存在 true：存在；false：不存在
     */
    boolean existsByActivityIdAndLogin(Long activityId, Long login);
}
