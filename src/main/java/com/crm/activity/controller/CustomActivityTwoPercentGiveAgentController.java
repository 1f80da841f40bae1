/*
 * Gives managers add, delete, paged list and single lookup over the agent entries of the
 * two-percent-give activity. Each endpoint validates its body and hands it straight to
 * CustomActivityTwoPercentGiveAgentService. None of these endpoints takes a lock or reads caller
 * information, so no filtering by stamp happens here.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityTwoPercentGiveAgentService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.two.percent.give.agent.CustomActivityTwoPercentGiveAgentDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.agent.CustomActivityTwoPercentGiveAgentAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.agent.CustomActivityTwoPercentGiveAgentDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.agent.CustomActivityTwoPercentGiveAgentSearchEntity;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 2%赠送功能Agent(custom_activity_two_percent_give_agent)表控制层
 *
 */
@RestController
@RequestMapping("/custom/activity/two/percent/give/agent")
public class CustomActivityTwoPercentGiveAgentController {

    private static final Logger log = Logger.getLogger(CustomActivityTwoPercentGiveAgentController.class);

    /**
     * The only collaborator; each endpoint makes exactly one call on it.
     */
    @Autowired
    private CustomActivityTwoPercentGiveAgentService service;


    /**
     *
     * @tag add
     * @param entity
     * @return: BaseResultDto
     */
    @PostMapping("/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated CustomActivityTwoPercentGiveAgentAddEntity entity) throws Exception {

        // Saving is delegated once the body has passed validation.
        service.save(entity);
        return BaseResultDto.success();
    }


    /**
     *
     * @tag delete
     * @param entity
     * @return: BaseResultDto
     */
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated CustomActivityTwoPercentGiveAgentDeleteEntity entity) throws Exception {

        // Deletion is delegated to the service.
        service.delete(entity);
        return BaseResultDto.success();
    }


    /**
     * @param entity
     * @return: BaseResultDto
     * @tag search-list
     */

    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityTwoPercentGiveAgentDto> searcherList(
            @RequestBody @Validated CustomActivityTwoPercentGiveAgentSearchEntity entity) throws Exception {


        // The list comes back as the service's paged result, not wrapped in BaseResultDto. The
        // search takes no caller InfoEntity, so every caller sees the same results for the same
        // query.
        ResultWithPagerDto<CustomActivityTwoPercentGiveAgentDto> resultWithPagerDto = service.pageList(entity);
        return resultWithPagerDto;
    }

    /**
     * @param entity
     * @return: BaseResultDto
     * @tag search-signle
     */

    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {

        // Looks up one agent entry by id and wraps it in a success result.
        CustomActivityTwoPercentGiveAgentDto dto = service.searchSingle(entity.getId());
        return BaseResultDto.success(dto);
    }

}
