/*
 * Declarative Feign client to the finance service that pays gives. It shares the service name with
 * the deposit client, and its own contextId keeps the two beans apart. The base URL comes from
 * crm.feign.finance.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The finance service's gives: each add pays a give as balance or credit.
 */
@FeignClient(name = "finance", contextId = "financeDepositGiveFeignService", url = "${crm.feign.finance}")
public interface FinanceDepositGiveFeignService {

    /**
     * Pays one give, posting it as the JSON body.
     */
    @PostMapping("/finance/deposit/give/activity/add")
    BaseResultDto add(@RequestBody FinanceDepositGiveAddEntity entity);

    /**
     * Posts the whole list in one request instead of one call per give.
     */
    @PostMapping("/finance/deposit/give/activity/adds")
    BaseResultDto adds(@RequestBody List<FinanceDepositGiveAddEntity> entities);
}
