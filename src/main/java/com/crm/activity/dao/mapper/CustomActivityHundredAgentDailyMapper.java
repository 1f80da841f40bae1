package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentRankingListEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredAgentDailyTable;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 百日赢家 每个代理每日数据缓存表
 * 
 *
 */
@Component
public interface CustomActivityHundredAgentDailyMapper {

    /**
     * 批量插入百日赢家上期数据
     *
     * @param list 上期数据
     */
    void batchSave(List<CustomActivityHundredAgentDailyTable> list);

    /**
     * 获取当天上期百日赢家数据
     *
     * @param date date
     * @return CustomActivityHundredAgentDailyTable list
     */
    List<CustomActivityHundredAgentDailyTable> getByDate(@Param("date") Date date);

    /**
     * 获取上期百日赢家信息总数
     * @param entity entity
     * @return Integer
     */
    Integer countSearch(CustomActivityHundredAgentRankingListEntity entity);
    /**
     * 获取最近期数的排行榜信息
     * @param entity entity
     * @return CustomActivityHundredAgentDailyTable list
     */
    List<CustomActivityHundredAgentDailyTable> listSearch(CustomActivityHundredAgentRankingListEntity entity);
}
