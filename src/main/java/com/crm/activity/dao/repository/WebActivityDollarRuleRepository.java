/*
 * Replaces, lists and fetches the dollar rules of an activity.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityDollarRuleTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityDollarRuleRepository extends BaseRepository<WebActivityDollarRuleTable> {

    /**
     * Derived delete of all the activity's rules, removed one by one within a transaction.
     */
    void deleteByActivityId(Long activityId);

    /**
     * Empty list when the activity has no rules.
     */
    List<WebActivityDollarRuleTable> getByActivityId(Long activityId);

    WebActivityDollarRuleTable getFirstById(Long id);
}
