/*
 * Writes and reads daily interest rate login rows by date. Its count-and-page pair takes
 * CustomActivityHundredEliteAgentRankingListEntity and returns
 * CustomActivityHundredEliteAgentVipDailyTable rows.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentRankingListEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredEliteAgentVipDailyTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityInterestRateLoginTable;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

@Component
public interface CustomActivityInterestRateLoginMapper {
    void batchSave(List<CustomActivityInterestRateLoginTable> loginList);

    /**
     * No row for the date yields an empty list rather than null.
     */
    List<CustomActivityInterestRateLoginTable> getByDate(@Param("date") Date date);

    /**
     * 查询符合条件的记录总数
     */
    Integer countSearch(CustomActivityHundredEliteAgentRankingListEntity rankingListEntity);

    /**
     * 分页查询符合条件的记录列表
     */
    List<CustomActivityHundredEliteAgentVipDailyTable> listSearch(CustomActivityHundredEliteAgentRankingListEntity rankingListEntity);
}
