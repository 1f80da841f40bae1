/*
 * Reads give activity records: the raw rows of one activity, cancelled-login views for one or many
 * activity ids, and the logins picked by getZeroActivityLogin with no argument.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.pojo.table.CustomActivityGiveRecordTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityGiveRecordView;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityGiveRecordMapper {
    List<CustomActivityGiveRecordTable> getAllByActivityId(Long activityId);

    List<CustomActivityGiveRecordView> getCancelActivityLoginByActivityId(Long activityId);

    List<CustomActivityGiveRecordView> getCancelActivityLoginByActivityIds(List<Long> activityIds);

    List<CustomActivityGiveRecordView> getZeroActivityLogin();
}
