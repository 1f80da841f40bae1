/*
 * Exposes POST endpoints for managing exceptional-manager reason records: add, delete, update, a
 * paged search, a full list and a single lookup. Each handler passes its validated request body to
 * the injected service. Write calls return a plain success result once the service returns without
 * throwing, and any exception from the service propagates out of the handler. Read calls return
 * the service's paged, list or single-item result unchanged, so whatever error result the service
 * builds reaches the caller as is.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityExceptionalManagerReasonService;
import com.crm.login.rely.backend.controller.BaseLoginController;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.exceptional.manager.reason.CustomActivityExceptionalManagerReasonDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.reason.CustomActivityExceptionalManagerReasonAddEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.reason.CustomActivityExceptionalManagerReasonDeleteEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.reason.CustomActivityExceptionalManagerReasonSearchListEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.reason.CustomActivityExceptionalManagerReasonUpdateEntity;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/custom/activity/exceptional/manager/reason")
public class CustomActivityExceptionalManagerReasonController extends BaseLoginController {
    /**
     * Service that performs every operation; the controller itself holds no state between
     * requests.
     */
    @Autowired
    private CustomActivityExceptionalManagerReasonService service;

    @PostMapping(value = "/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated CustomActivityExceptionalManagerReasonAddEntity entity) throws Exception {
        service.add(entity);
        return BaseResultDto.success();
    }

    @PostMapping(value = "/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated CustomActivityExceptionalManagerReasonDeleteEntity entity) throws Exception {
        service.delete(entity);
        return BaseResultDto.success();
    }

    @PostMapping(value = "/manager/update")
    @FeignClientAnnotation
    public BaseResultDto update(@RequestBody @Validated CustomActivityExceptionalManagerReasonUpdateEntity entity) throws Exception {
        service.update(entity);
        return BaseResultDto.success();
    }

    /**
     * The service builds the paged result, including paging metadata, and it is returned without
     * any change here.
     */
    @PostMapping(value = "/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityExceptionalManagerReasonDto> pageSearchList(@RequestBody @Validated CustomActivityExceptionalManagerReasonSearchListEntity entity) throws Exception {
        ResultWithPagerDto<CustomActivityExceptionalManagerReasonDto> result = service.pageSearchList(entity);
        return result;
    }

    /**
     * Takes no request body and applies no filtering, so it returns whatever full list the service
     * supplies.
     */
    @PostMapping(value = "/manager/all")
    @FeignClientAnnotation
    public List<CustomActivityExceptionalManagerReasonDto> allReason() throws Exception {
        return service.allReason();
    }

    /**
     * Only the id from the SingleLongEntity is used; the service constructs the BaseResultDto
     * itself, so its success or error wrapping passes through unchanged.
     */
    @PostMapping(value = "/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto<CustomActivityExceptionalManagerReasonDto> single(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        BaseResultDto<CustomActivityExceptionalManagerReasonDto> result = service.searchSingle(entity.getId());
        return result;
    }
}
