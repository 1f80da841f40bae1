/*
 * Serves paged listing of weekly deposit raffle rows; countList and pageList take the same
 * search-list entity type, so one filter object can produce both the total and the page.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.WebActivityCustomDepositRaffleWeekSearchListEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityCustomDepositRaffleWeekTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/** 存款抽奖活动 */
@Repository
public interface WebActivityCustomDepositRaffleWeekMapper {

    Integer countList(WebActivityCustomDepositRaffleWeekSearchListEntity searchEntity);

    List<WebActivityCustomDepositRaffleWeekTable> pageList(WebActivityCustomDepositRaffleWeekSearchListEntity searchEntity);

}
