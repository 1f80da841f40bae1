/*
 * Provides manager-only maintenance of records under /custom/activity/surplus/exclude, each
 * endpoint passing its body straight to CustomActivitySurplusExcludeService. Add, delete and
 * update return an empty success result once the service call returns. The single lookup wraps its
 * result in BaseResultDto, and the list search returns the service's pager unwrapped. No caller or
 * customer information is read here.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivitySurplusExcludeService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.surplus.CustomActivitySurplusExcludeDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusExcludeAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusExcludeDeleteEntitys;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusExcludeSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusExcludeUpdateEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/custom/activity/surplus/exclude")
public class CustomActivitySurplusExcludeController {

    /**
     * All five endpoints delegate to this service alone.
     */
    @Autowired
    private CustomActivitySurplusExcludeService customActivitySurplusExcludeService;


    @PostMapping("/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated CustomActivitySurplusExcludeAddEntity entity) throws Exception {
        // The body is validated before this runs, so a constraint failure rejects the request and
        // the service is never called.
        customActivitySurplusExcludeService.add(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated CustomActivitySurplusExcludeDeleteEntitys entitys) throws Exception {
        // The body is a wrapper entity rather than a single id, and it is handed to the service
        // whole.
        customActivitySurplusExcludeService.delete(entitys);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/update")
    @FeignClientAnnotation
    public BaseResultDto update(@RequestBody @Validated CustomActivitySurplusExcludeUpdateEntity entity) throws Exception {
        // Validation happens first, as with add, and the service then receives the whole update
        // entity.
        customActivitySurplusExcludeService.update(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivitySurplusExcludeDto> pageList(@RequestBody CustomActivitySurplusExcludeSearchEntity entity) throws Exception {
        // Unlike the other endpoints here, the search body is not @Validated; the pager is
        // returned as the service built it.
        return customActivitySurplusExcludeService.searchPageList(entity);
    }

    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto searchSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // The record id from the validated body is passed as the whole SingleLongEntity, and the
        // service's result is wrapped in a success result.
        CustomActivitySurplusExcludeDto result = customActivitySurplusExcludeService.searchSingle(entity);
        return  BaseResultDto.success(result);
    }
}
