package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.dto.custom.activity.monthly.CustomActivityMonthlyRuleDto;
import com.crm.rely.backend.core.entity.custom.activity.monthly.CustomActivityMonthlyGiveSearcherEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityMonthlyGiveTable;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 会员赠金活动Mapper
 */
@Component
public interface CustomActivityMonthlyGiveMapper {

    /**
     * 获取会员最后一次的赠金活动
     *
     * @param customId 会员ID
     * @return CustomActivityMonthlyGiveTable
     */
    CustomActivityMonthlyGiveTable getLastFirstByCustomId(@Param("customId") Long customId);

    /**
     * 获取赠送集合总数
     *
     * @param entity 查询条件
     * @return 赠送集合总数
     */
    Integer countList(CustomActivityMonthlyGiveSearcherEntity entity);

    /**
     * 获取赠送分页列表
     *
     * @param entity 查询条件
     * @return 赠送分页列表
     */
    List<CustomActivityMonthlyGiveTable> pageList(CustomActivityMonthlyGiveSearcherEntity entity);

    /**
     * 获取赠金活动规则By活动ID
     *
     * @param activityId 活动ID
     * @return 赠金规则集合
     */
    List<CustomActivityMonthlyRuleDto> getRuleByActivityId(@Param("activityId") Long activityId);

    /**
     * 获取会员最后一次的赠金活动(过滤指定ID)
     *
     * @param customId 会员ID
     * @param id       赠金ID
     * @return CustomActivityMonthlyGiveTable
     */
    CustomActivityMonthlyGiveTable getLastFirstByCustomIdAndNotId(@Param("customId") Long customId, @Param("id") Long id);

    /**
     * 获取指定时间段内已参与活动的会员ID
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @return 会员ID集合
     */
    List<Long> getCIdByActivityCustom(@Param("startDate") Date startDate, @Param("endDate") Date endDate);

    /**
     * 获取最大的活动ID
     *
     * @return 活动ID
     */
    Long getMaxActivityId();
}
