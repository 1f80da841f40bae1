/*
 * Back-office endpoints for a midyear ten-percent-give agent list: add, delete, paged search and
 * single lookup. Each validates its request body and passes it unchanged to
 * CustomActivityMidyearTenPercentGiveAgentService. None of these methods take InfoEntity, so the
 * body alone decides which records are touched.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityMidyearTenPercentGiveAgentService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.midyear.ten.percent.give.agent.CustomActivityMidyearTenPercentGiveAgentDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.agent.CustomActivityMidyearTenPercentGiveAgentAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.agent.CustomActivityMidyearTenPercentGiveAgentDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.agent.CustomActivityMidyearTenPercentGiveAgentSearchEntity;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/custom/activity/midyear/ten/percent/give/agent")
public class CustomActivityMidyearTenPercentGiveAgentController {
    private static final Logger log = Logger.getLogger(CustomActivityMidyearTenPercentGiveAgentController.class);

    @Autowired
    private CustomActivityMidyearTenPercentGiveAgentService service;


    /**
     * Saves the validated entity. Any failure from save propagates as an exception rather than as
     * an error result.
     */
    @PostMapping("/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated CustomActivityMidyearTenPercentGiveAgentAddEntity entity) throws Exception {
        service.save(entity);

        return BaseResultDto.success();
    }


    /**
     * Deletes whatever the delete entity identifies and answers success once the service returns.
     */
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated CustomActivityMidyearTenPercentGiveAgentDeleteEntity entity) throws Exception {
        service.delete(entity);

        return BaseResultDto.success();
    }


    /**
     * Returns the service's paged result directly instead of wrapping it in BaseResultDto, so this
     * response shape differs from the other endpoints here.
     */
    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityMidyearTenPercentGiveAgentDto> searcherList(@RequestBody @Validated CustomActivityMidyearTenPercentGiveAgentSearchEntity entity) throws Exception {

        ResultWithPagerDto<CustomActivityMidyearTenPercentGiveAgentDto> resultWithPagerDto = service.pageList(entity);
        return resultWithPagerDto;
    }


    /**
     * Looks up one record by the id in the body and wraps the result in a success response,
     * whether or not a record is found.
     */
    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {

        CustomActivityMidyearTenPercentGiveAgentDto dto = service.searchSingle(entity.getId());
        return BaseResultDto.success(dto);
    }

}
