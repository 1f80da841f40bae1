/*
 * Provides manager endpoints to add, delete, update and search per-country web activity settings.
 * Each one validates the request body and hands it to WebActivityCountryService. Write endpoints
 * return an empty success result once the service returns, and a service exception propagates
 * instead of becoming an error result.
 */
package com.crm.activity.controller;

import com.crm.activity.service.WebActivityCountryService;
import com.crm.login.rely.backend.controller.BaseLoginController;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.country.WebActivityCountryListDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.country.WebActivityCountryAddEntity;
import com.crm.rely.backend.core.entity.web.activity.country.WebActivityCountryDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.country.WebActivityCountrySearchEntity;
import com.crm.rely.backend.core.entity.web.activity.country.WebActivityCountryUpdateEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/web/activity/country")
public class WebActivityCountryController extends BaseLoginController {

    /**
     * The only collaborator; every endpoint delegates to it without changing the entity.
     */
    @Autowired
    private WebActivityCountryService webActivityCountryService;

    @PostMapping("/manager/add")
    public BaseResultDto add(@RequestBody @Validated WebActivityCountryAddEntity entity) throws Exception {
        // Success is returned only when add finishes without throwing; delete and update follow
        // the same rule.
        webActivityCountryService.add(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/delete")
    public BaseResultDto delete(@RequestBody @Validated WebActivityCountryDeleteEntity entity) throws Exception {
        webActivityCountryService.delete(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/update")
    public BaseResultDto update(@RequestBody @Validated WebActivityCountryUpdateEntity entity) throws Exception {
        webActivityCountryService.update(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/search/list")
    public ResultWithPagerDto list(@RequestBody @Validated WebActivityCountrySearchEntity entity) throws Exception {
        ResultWithPagerDto<WebActivityCountryListDto> result = webActivityCountryService.list(entity);
        return result;
    }

    @PostMapping("/manager/search/single")
    public BaseResultDto single(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // The whole SingleLongEntity is passed, not just its id as the other controllers' single
        // lookups do, and the result is wrapped in a success response.
        WebActivityCountryListDto result = webActivityCountryService.single(entity);
        return BaseResultDto.success(result);
    }



}
