/*
 * Reads give records of two-percent-give activities: full table rows for one activity, login views
 * for one or several cancelled activities, and a login view list that takes no filter.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.pojo.table.CustomActivityTwoPercentGiveRecordTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityTwoPercentGiveRecordView;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The single-id and id-list forms of getCancelActivityLogin return the same view type, so a caller
 * can query one activity or a batch and handle both results the same way.
 */
@Repository
public interface CustomActivityTwoPercentGiveRecordMapper {

    /**
     * 根据活动Id获取活动赠送记录
     * 
     * @param activityId 活动Id
     * 
     * @return 活动赠送记录
     */
    List<CustomActivityTwoPercentGiveRecordTable> getAllByActivityId(Long activityId);

    /**
     * 获取取消活动且非零客户的登录号
     *
     * @param activityId 取消的活动
     * @return List<CustomActivityTwoPercentGiveRecordView>
     */
    List<CustomActivityTwoPercentGiveRecordView> getCancelActivityLoginByActivityId(Long activityId);

    /**
     * 获取取消活动且非零客户的登录号
     *
     * @param activityIds 取消的活动
     * @return List<CustomActivityTwoPercentGiveRecordView>
     */
    List<CustomActivityTwoPercentGiveRecordView> getCancelActivityLoginByActivityIds(List<Long> activityIds);

    /**
     * 获取所有非零客户登录
     * @return List<CustomActivityTwoPercentGiveRecordView>
     */
    List<CustomActivityTwoPercentGiveRecordView> getZeroActivityLogin();

}
