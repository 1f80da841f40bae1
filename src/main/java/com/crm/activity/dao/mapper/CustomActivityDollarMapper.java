package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.dollar.CustomActivityDollarSearcherEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDollarTable;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 会员活动美金Mapper
 */
@Component
public interface CustomActivityDollarMapper {

    /**
     * 获取会员最后一次的美金活动
     *
     * @param customId 会员ID
     * @return CustomActivityDollarTable
     */
    CustomActivityDollarTable getLastFirstByCustomId(@Param("customId") Long customId);

    /**
     * 获取赠送集合总数
     *
     * @param entity 查询条件
     * @return 赠送集合总数
     */
    Integer countList(CustomActivityDollarSearcherEntity entity);

    /**
     * 获取赠送分页列表
     *
     * @param entity 查询条件
     * @return 赠送分页列表
     */
    List<CustomActivityDollarTable> pageList(CustomActivityDollarSearcherEntity entity);

    /**
     * 获取指定时间段内已参与活动的会员ID
     *
     * @param startDate 开始时间
     * @param endDate   结束时间
     * @return 会员ID集合
     */
    List<Long> getCIdByActivityCustom(@Param("startDate") Date startDate, @Param("endDate") Date endDate);
}
