/*
 * Lists deposit raffle entries as views through a count-and-page pair. It also rewrites the stored
 * weekly trade volume of activity customers for a start and end date window in one update.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleSearchEntity;
import com.crm.rely.backend.core.pojo.view.CustomActivityDepositRaffleView;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * updateActivityCustomTopWeekTradeVolume returns the affected-row count MyBatis reports for the
 * update, so 0 means no row in the window changed.
 */
@Repository
public interface CustomActivityDepositRaffleMapper {
    /**
     * 获取统计
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    Integer countList(CustomActivityDepositRaffleSearchEntity searchEntity);

    /**
     * 获取列表
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    List<CustomActivityDepositRaffleView> pageList(CustomActivityDepositRaffleSearchEntity searchEntity);

    /**
     * 根据起止时间修改活动每周交易量
     */
    int updateActivityCustomTopWeekTradeVolume(@Param("startDate") Date startDate, @Param("endDate") Date endDate);

}
