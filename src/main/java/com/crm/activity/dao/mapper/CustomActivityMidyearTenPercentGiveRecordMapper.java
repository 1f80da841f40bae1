/*
 * Reads midyear ten percent give records: the raw rows of one activity, cancelled-login views for
 * one or many activity ids, and the logins from getZeroActivityLogin.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.pojo.table.CustomActivityMidyearTenPercentGiveRecordTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityMidyearTenPercentGiveRecordView;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityMidyearTenPercentGiveRecordMapper {
    List<CustomActivityMidyearTenPercentGiveRecordTable> getAllByActivityId(Long activityId);

    List<CustomActivityMidyearTenPercentGiveRecordView> getCancelActivityLoginByActivityId(Long activityId);

    List<CustomActivityMidyearTenPercentGiveRecordView> getCancelActivityLoginByActivityIds(List<Long> activityIds);

    List<CustomActivityMidyearTenPercentGiveRecordView> getZeroActivityLogin();
}
