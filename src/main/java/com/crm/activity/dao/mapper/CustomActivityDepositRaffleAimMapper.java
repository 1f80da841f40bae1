/*
 * Counts and pages deposit raffle aim rows as raw table rows. Both methods take the same search
 * entity, so the total and the page line up only when their statements apply identical filters.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.aim.CustomActivityDepositRaffleAimSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleAimTable;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityDepositRaffleAimMapper {
    /**
     * 获取统计
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    Integer countList(CustomActivityDepositRaffleAimSearchEntity searchEntity);

    /**
     * 获取列表
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    List<CustomActivityDepositRaffleAimTable> pageList(CustomActivityDepositRaffleAimSearchEntity searchEntity);
}
