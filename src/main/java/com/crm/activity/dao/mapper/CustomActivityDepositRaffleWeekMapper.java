/*
 * Counts and pages weekly deposit raffle results as CustomActivityDepositRaffleWeekView rows. One
 * search entity feeds both queries, so the total describes the same filtered set as the page.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekSearchEntity;
import com.crm.rely.backend.core.pojo.view.CustomActivityDepositRaffleWeekView;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityDepositRaffleWeekMapper {
    /**
     * 获取统计
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    Integer countList(CustomActivityDepositRaffleWeekSearchEntity searchEntity);

    /**
     * 获取列表
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    List<CustomActivityDepositRaffleWeekView> pageList(CustomActivityDepositRaffleWeekSearchEntity searchEntity);
}
