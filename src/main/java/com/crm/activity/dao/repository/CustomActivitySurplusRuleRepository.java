/*
 * Finds, lists and deletes the surplus activity rules that belong to an activity.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivitySurplusRuleTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

public interface CustomActivitySurplusRuleRepository extends
        BaseRepository<CustomActivitySurplusRuleTable> {
    /**
     * Returns the first rule at exactly this level, or null.
     */
    CustomActivitySurplusRuleTable getFirstByActivityIdAndLevel(Long activityId, Integer level);

    /**
     * A derived delete removes every rule of the activity one by one, so it needs a running
     * transaction.
     */
    void deleteByActivityId(Long activityId);

    List<CustomActivitySurplusRuleTable> getByActivityId(Long activityId);

    CustomActivitySurplusRuleTable getFirstById(Long id);
}
