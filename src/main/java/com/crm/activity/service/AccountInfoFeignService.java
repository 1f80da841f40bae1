/*
 * Declarative HTTP client to the account service. Spring Cloud OpenFeign builds its
 * implementation: each method POSTs its argument as the JSON body to the URL from
 * crm.feign.account plus the mapped path, then maps the reply to the return type.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.ib.account.AccountBalanceDto;
import com.crm.rely.backend.core.dto.ib.account.AccountInfoDto;
import com.crm.rely.backend.core.entity.ib.account.AccountInfoListEntity;
import com.crm.rely.backend.core.entity.ib.account.CustomAccountLoginsEntity;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The account service: a customer's accounts and their balances.
 */
@FeignClient(name = "account", contextId = "accountInfoFeignService", url = "${crm.feign.account}")
public interface AccountInfoFeignService {

    /**
     * The customer's accounts, wrapped in the shared result envelope.
     */
    @PostMapping("/account/dropdown")
    BaseResultDto<List<AccountInfoDto>> accountDropdown(@RequestBody AccountInfoListEntity entity);

    /**
     * The balance of each asked login, by login.
     */
    @PostMapping("/account/get/logins")
    Map<String, AccountBalanceDto> accountGetLogins(@RequestBody List<CustomAccountLoginsEntity> entities);
}
