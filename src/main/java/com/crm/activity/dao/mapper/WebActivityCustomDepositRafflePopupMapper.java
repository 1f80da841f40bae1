/*
 * Serves paged listing of deposit raffle popup rows; countList and pageList take the same
 * search-list entity type, so one filter object can produce both the total and the page.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupSearchListEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityCustomDepositRafflePopupTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/** 存款抽奖活动 */
@Repository
public interface WebActivityCustomDepositRafflePopupMapper  {

    Integer countList(WebActivityCustomDepositRafflePopupSearchListEntity searchEntity);

    List<WebActivityCustomDepositRafflePopupTable> pageList(WebActivityCustomDepositRafflePopupSearchListEntity searchEntity);

}
