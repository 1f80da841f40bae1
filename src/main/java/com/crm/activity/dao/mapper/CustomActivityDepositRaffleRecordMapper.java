/*
 * Reads deposit raffle records in two ways. A count-and-page pair serves listings, and
 * getNotWeekRaffleRecordByDate takes a week raffle entity and returns the table rows of records
 * not yet entered in a weekly draw.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.CustomActivityDepositRaffleRecordSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekRaffleEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleRecordTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityDepositRaffleRecordView;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * The two read paths return different types. Paging yields CustomActivityDepositRaffleRecordView
 * rows, while the weekly selection yields CustomActivityDepositRaffleRecordTable rows, so code
 * running a week draw works with table columns, not view fields.
 */
@Repository
public interface CustomActivityDepositRaffleRecordMapper {
    /**
     * 获取统计
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    Integer countList(CustomActivityDepositRaffleRecordSearchEntity searchEntity);

    /**
     * 获取列表
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    List<CustomActivityDepositRaffleRecordView> pageList(CustomActivityDepositRaffleRecordSearchEntity searchEntity);

    /**
     * 根据日期获取未参与周抽奖的记录
     */
    List<CustomActivityDepositRaffleRecordTable> getNotWeekRaffleRecordByDate(CustomActivityDepositRaffleWeekRaffleEntity weekRaffleEntity);
}
