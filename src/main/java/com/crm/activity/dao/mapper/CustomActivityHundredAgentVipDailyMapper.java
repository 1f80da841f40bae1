/*
 * Writes and reads daily rows of hundred agent VIP accounts. batchSave stores a list, getByDate
 * reads one date back, and countSearch with listSearch give a total and a page for one ranking
 * entity.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentRankingListEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredAgentVipDailyTable;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface CustomActivityHundredAgentVipDailyMapper {
    void batchSave(List<CustomActivityHundredAgentVipDailyTable> vipList);

    /**
     * Returns an empty list, never null, when no row exists for the date, since MyBatis list
     * results are never null.
     */
    List<CustomActivityHundredAgentVipDailyTable> getByDate(@Param("date") Date date);

    /**
     * 查询符合条件的记录总数
     */
    Integer countSearch(CustomActivityHundredAgentRankingListEntity rankingListEntity);

    /**
     * 分页查询符合条件的记录列表
     */
    List<CustomActivityHundredAgentVipDailyTable> listSearch(CustomActivityHundredAgentRankingListEntity rankingListEntity);
}
