/*
 * Lists give-exclusion rows for one activity or for several activities at once.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityGiveExcludeTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityGiveExcludeRepository extends
        BaseRepository<WebActivityGiveExcludeTable> {

    /**
     * All exclusions of a single activity.
     */
    List<WebActivityGiveExcludeTable> getAllByActivityId(Long activityId);

    /**
     * Batch form: the ids bind to activityId, not to the row id.
     */
    List<WebActivityGiveExcludeTable> findAllByActivityIdIn(List<Long> ids);



}
