/*
 * Declares bulk saving of interest rate login rows, returning the saved table rows, and balance
 * calculation over views of login balances and trade numbers, with rates read through getRate.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.entity.custom.activity.interest.rate.CustomActivityInterestRateLoginAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityInterestRateLoginTable;
import com.crm.rely.backend.core.pojo.view.CustomLoginBalanceAndTradeNumberView;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public interface CustomActivityInterestRateLoginService {
    List<CustomActivityInterestRateLoginTable> batchSave(List<CustomActivityInterestRateLoginAddEntity> addEntityList) throws ServiceException;

    BigDecimal calcBalance(List<CustomLoginBalanceAndTradeNumberView> balanceAndTradeNumberViews) throws ServiceException;

    /**
     * This overload takes the rate map explicitly, so a caller can fetch getRate once and reuse
     * the same String-keyed map across many calculations.
     */
    BigDecimal calcBalance(List<CustomLoginBalanceAndTradeNumberView> views, Map<String, BigDecimal> rateMap) throws ServiceException;

    Map<String, BigDecimal> getRate() throws ServiceException;
}
