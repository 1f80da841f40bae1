/*
 * Queries, replaces and fetches the monthly activity rules that belong to an activity.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityMonthlyRuleTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

public interface CustomActivityMonthlyRuleRepository extends
        BaseRepository<CustomActivityMonthlyRuleTable> {

    /**
     * Keeps rules whose level is at most the given value. For example, 3 includes levels 3 and 2
     * but excludes 4.
     */
    List<CustomActivityMonthlyRuleTable> getByActivityIdAndLevelLessThanEqual(Long activityId, Integer level);

    /**
     * A derived delete loads each matching rule and removes it, so it needs a running transaction.
     */
    void deleteByActivityId(Long activityId);

    List<CustomActivityMonthlyRuleTable> getByActivityId(Long activityId);

    CustomActivityMonthlyRuleTable getFirstById(Long id);
}
