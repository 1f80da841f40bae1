/*
 * Looks up balance and trade-number views by platform, date and cId.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.pojo.view.CustomLoginBalanceAndTradeNumberView;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomLoginMapper {

    List<CustomLoginBalanceAndTradeNumberView> getBalanceAndTradeNumberViewList(@Param(value = "platform") String platform,@Param(value = "date") String date,@Param(value = "cId") Long cId);
}
