/*
 * Looks up CustomActivityDollarGiveTable rows by the activity they belong to.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityDollarGiveTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

public interface CustomActivityDollarGiveRepository extends
        BaseRepository<CustomActivityDollarGiveTable> {
    /**
     * The argument binds to the activityDollarId property. Returns an empty list when nothing
     * matches.
     */
    List<CustomActivityDollarGiveTable> getByActivityDollarId(Long activityId);
}
