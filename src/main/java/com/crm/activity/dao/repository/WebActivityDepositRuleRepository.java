/*
 * Replaces and lists the deposit rules of an activity.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityDepositRuleTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityDepositRuleRepository extends BaseRepository<WebActivityDepositRuleTable> {

    /**
     * Loads the activity's rules and removes each, so it must run inside a transaction.
     */
    @Lock(value = LockModeType.PESSIMISTIC_WRITE)
    void deleteByActivityId(Long activityId);

    /**
     * Returns all rules of the activity, or an empty list.
     */
    List<WebActivityDepositRuleTable> findByActivityId(Long activityId);
}
