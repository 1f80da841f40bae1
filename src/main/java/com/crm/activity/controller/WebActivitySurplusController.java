/*
 * Exposes create, delete, edit, paged search and single lookup of surplus activities as POST
 * endpoints under /web/activity/surplus, each reading a JSON body. Every handler passes its body
 * to the one injected WebActivitySurplusService and then either returns a bare success result or
 * wraps what the service hands back. No state is kept between calls and no call order is required.
 */
package com.crm.activity.controller;

import com.crm.activity.service.WebActivitySurplusService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.surplus.WebActivitySurplusListDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.surplus.WebActivitySurplusAddEntity;
import com.crm.rely.backend.core.entity.web.activity.surplus.WebActivitySurplusDeleteEntitys;
import com.crm.rely.backend.core.entity.web.activity.surplus.WebActivitySurplusSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.surplus.WebActivitySurplusUpdateEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/web/activity/surplus")
public class WebActivitySurplusController {
    /**
     * Field-injected by Spring; every handler here delegates to this service, so the activity
     * rules and persistence are reached only through it.
     */
    @Autowired
    private WebActivitySurplusService webActivitySurplusService;

    /**
     * 添加迁库金活动
     */
    @PostMapping("/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated WebActivitySurplusAddEntity entity) throws Exception {
        // Bean validation from @Validated has already run on the body; if the service throws, the
        // exception propagates and the success result on the next line is never built.
        webActivitySurplusService.add(entity);
        return BaseResultDto.success();
    }

    /**
     * 删除迁库金活动
     */
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated WebActivitySurplusDeleteEntitys entitys) throws Exception {
        webActivitySurplusService.delete(entitys);
        return BaseResultDto.success();
    }

    /**
     * 编辑迁库金活动
     */
    @PostMapping("/manager/update")
    @FeignClientAnnotation
    public BaseResultDto update(@RequestBody @Validated WebActivitySurplusUpdateEntity entity) throws Exception {
        webActivitySurplusService.update(entity);
        return BaseResultDto.success();
    }

    /**
     * 搜索迁库金活动分页列表
     */
    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebActivitySurplusListDto> pageList(@RequestBody WebActivitySurplusSearchEntity entity) throws Exception {
        // The search body has no @Validated, so it reaches the service without bean validation,
        // and the service's paged result is returned as it is.
        return webActivitySurplusService.searchPageList(entity);
    }

    /**
     * 搜索单个迁库金活动数据
     */
    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto searchSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Here the controller wraps the service's return value in a success result, whereas the
        // live controllers return the result object their service builds.
        return BaseResultDto.success(webActivitySurplusService.searchSingle(entity));
    }
}
