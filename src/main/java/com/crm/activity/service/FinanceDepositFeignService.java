package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.monthly.CustomActivityMonthlyGiveAmountEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusGiveAmountEntity;

import java.math.BigDecimal;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The finance service's deposits, summed for the activities.
 */
@FeignClient(name = "finance", contextId = "financeDepositFeignService", url = "${crm.feign.finance}")
public interface FinanceDepositFeignService {

    /**
     * The customer's deposits between the dates, over the login types.
     */
    @PostMapping("/finance/deposit/activity/monthly/amount")
    BaseResultDto<BigDecimal> getMonthlyDepositAmount(@RequestBody CustomActivityMonthlyGiveAmountEntity entity);

    /**
     * The deposits of each cId between the dates, over the login types.
     */
    @PostMapping("/finance/deposit/activity/monthly/amount/cids")
    BaseResultDto<Map<Long, BigDecimal>> getMonthlyDepositAmountByCIds(@RequestBody CustomActivityMonthlyGiveAmountEntity entity);

    /**
     * Whether the customer of the session, or of the id, has a successful deposit.
     */
    @PostMapping("/finance/deposit/activity/success")
    BaseResultDto getSuccessBooleanByActivity(@RequestBody SingleLongEntity entity);

    @PostMapping("/finance/deposit/activity/success")
    BaseResultDto getSuccessBooleanByActivity();

    /**
     * The customer's deposits from the start date.
     */
    @PostMapping("/finance/deposit/activity/surplus/amount")
    BigDecimal getSurplusDepositAmount(@RequestBody CustomActivitySurplusGiveAmountEntity entity);
}
