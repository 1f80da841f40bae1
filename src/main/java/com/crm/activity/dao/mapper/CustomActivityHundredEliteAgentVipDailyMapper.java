/*
 * Writes and reads daily rows of hundred elite agent VIP accounts. batchSave stores a list,
 * getByDate returns one date's rows, and countSearch with listSearch give a total and a page for
 * an elite ranking entity.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentRankingListEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredEliteAgentVipDailyTable;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface CustomActivityHundredEliteAgentVipDailyMapper {
    void batchSave(List<CustomActivityHundredEliteAgentVipDailyTable> vipList);

    /**
     * An empty result comes back as an empty list, not null, so callers can iterate without a null
     * check.
     */
    List<CustomActivityHundredEliteAgentVipDailyTable> getByDate(@Param("date") Date date);

    /**
     * 查询符合条件的记录总数
     */
    Integer countSearch(CustomActivityHundredEliteAgentRankingListEntity rankingListEntity);

    /**
     * 分页查询符合条件的记录列表
     */
    List<CustomActivityHundredEliteAgentVipDailyTable> listSearch(CustomActivityHundredEliteAgentRankingListEntity rankingListEntity);
}
