/*
 * Counts and pages deposit raffle number records as views. One search entity drives both queries:
 * countList gives the total and pageList a single page of the rows.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.number.CustomActivityDepositRaffleNumberRecordSearchEntity;
import com.crm.rely.backend.core.pojo.view.CustomActivityDepositRaffleNumberRecordView;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityDepositRaffleNumberRecordMapper {
    /**
     * 获取统计
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    Integer countList(CustomActivityDepositRaffleNumberRecordSearchEntity searchEntity);

    /**
     * 获取列表
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    List<CustomActivityDepositRaffleNumberRecordView> pageList(CustomActivityDepositRaffleNumberRecordSearchEntity searchEntity);
}
