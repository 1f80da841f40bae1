/*
 * Lets managers page, view, delete, approve and cancel requite applications through POST
 * endpoints. Each endpoint passes its body straight to CustomActivityRequiteApplyService. The
 * service's requite task also runs on an hourly schedule inside a transaction. The controller
 * holds no state of its own; the HTTP handlers and the scheduled job share only the service bean.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityRequiteApplyService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.requite.CustomActivityRequiteApplyDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.requite.CustomActivityRequiteApplyApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.requite.CustomActivityRequiteApplyDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.requite.CustomActivityRequiteApplySearchEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * (CustomActivityRequiteApply)表控制层
 *
 */
@RestController
@RequestMapping("/custom/activity/requite/apply")
public class CustomActivityRequiteApplyController {

    private static final Logger log = Logger.getLogger(CustomActivityRequiteApplyController.class);

    /**
     * The one service that every endpoint and the scheduled job delegate to.
     */
    @Autowired
    private CustomActivityRequiteApplyService service;


    /**
     * @param entity
     * @return: BaseResultDto
     * @tag search-list
     */

    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityRequiteApplyDto> searcherList(
            @RequestBody @Validated CustomActivityRequiteApplySearchEntity entity,
            InfoEntity infoEntity) throws Exception {


        // The paged result is returned as the service builds it, and no stamp filtering is applied
        // here.
        ResultWithPagerDto<CustomActivityRequiteApplyDto> resultWithPagerDto = service.pageList(entity);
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

        // Looks up one application by id and wraps it in a success result.
        CustomActivityRequiteApplyDto dto = service.searchSingle(entity.getId());
        return BaseResultDto.success(dto);
    }


    /**
     * @tag delete
     * @param entity
     * @return: BaseResultDto
     */
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated CustomActivityRequiteApplyDeleteEntity entity) throws Exception {

        // Deletion is delegated after the body is validated.
        service.delete(entity);
        return BaseResultDto.success();
    }


    /**
     * @tag approve
     * @param entity
     * @return: BaseResultDto
     */
    @PostMapping("/manager/approve")
    @FeignClientAnnotation
    public BaseResultDto approve(@RequestBody CustomActivityRequiteApplyApproveEntity entity) throws Exception {

        // Approval is delegated with the body exactly as received.
        service.approve(entity);
        return BaseResultDto.success();
    }


    /**
     * @tag cancel
     * @param entity
     * @return: BaseResultDto
     */
    @PostMapping("/manager/cancel")
    @FeignClientAnnotation
    public BaseResultDto cancel(@RequestBody @Validated SingleLongEntity entity) throws Exception {

        // Unlike the cancel endpoints of the midyear and no-worries controllers, this one passes
        // the whole SingleLongEntity to the service rather than just its id.
        service.cancel(entity);
        return BaseResultDto.success();
    }

    /**
     * 定时任务
     */
    @Transactional(rollbackFor = Exception.class)
    @Scheduled(cron = "0 0 * * *  ?")
    public void customActivityRequiteApplyTask() throws Exception {
        // Cron "0 0 * * * ?" in Spring's six-field form fires at second 0 of minute 0 of every
        // hour. rollbackFor = Exception.class makes checked exceptions roll the transaction back
        // as well.
        try {
            log.info("限时活动回馈任务开始 ---------------");
            service.customActivityRequiteApplyTask();
            log.info("限时活动回馈任务结束 ---------------");
        } catch (Exception e) {
            // The error is logged with its stack trace and rethrown, so the transaction still sees
            // the failure and rolls back.
            log.error(e.getMessage(), e);
            throw e;
        }
    }

}
