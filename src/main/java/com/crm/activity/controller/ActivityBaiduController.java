/*
 * Exposes HTTP POST endpoints under /activity/baidu/202406 that hand each request body straight to
 * the injected service: one stores a validated submission, one returns a paged search result, and
 * one returns the full matching list for export. The two search endpoints take the same search
 * entity type and differ only in whether the service wraps the rows with paging data.
 */
package com.crm.activity.controller;

import com.crm.activity.service.ActivityBaidu202406Service;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.activity.baidu.ActivityBaidu202406Dto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.entity.activity.baidu.ActivityBaidu202406AddEntity;
import com.crm.rely.backend.core.entity.activity.baidu.ActivityBaidu202406ListSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/activity/baidu")
public class ActivityBaiduController {
    @Autowired
    private ActivityBaidu202406Service service;

    @PostMapping("/202406/add")
    @FeignClientAnnotation
    public BaseResultDto<Object> saveForm(@RequestBody @Validated ActivityBaidu202406AddEntity entity) throws ServiceException {
        // Any ServiceException from the save propagates, so a success result is returned only when
        // saving finishes without throwing.
        service.saveForm(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/202406/search/list")
    @FeignClientAnnotation
    public BaseResultWithPagerDto<List<ActivityBaidu202406Dto>> searchPageList(@RequestBody ActivityBaidu202406ListSearchEntity entity) throws ServiceException {
        return service.searchPageList(entity);
    }

    @PostMapping("/202406/export/search/list")
    @FeignClientAnnotation
    public List<ActivityBaidu202406Dto> searchList(@RequestBody ActivityBaidu202406ListSearchEntity entity) throws ServiceException {
        // Returns the bare list rather than a result wrapper, so export callers get no status or
        // paging fields.
        return service.searchList(entity);
    }

}
