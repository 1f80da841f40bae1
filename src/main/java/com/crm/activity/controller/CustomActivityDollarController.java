/*
 * Exposes the endpoints under /custom/activity/dollar and a nightly job, all of which delegate to
 * CustomActivityDollarService. Customer endpoints read the caller's customer id from InfoEntity's
 * custom info. They either set it on the request entity or pass it as a separate argument. Manager
 * endpoints never set it, and their cancel and give-list calls pass null in its place. Most
 * endpoints wrap the service result in BaseResultDto.success, but the manager search and export
 * return the pager or list unwrapped. The scheduled method and the manual trigger run the same
 * service completion task.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityDollarService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.dollar.CustomActivityDollarDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.dollar.CustomActivityDollarAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.dollar.CustomActivityDollarGiveEntity;
import com.crm.rely.backend.core.entity.custom.activity.dollar.CustomActivityDollarSearcherEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 美金大作战 controller
 */
@RestController
@RequestMapping(value = "/custom/activity/dollar")
public class CustomActivityDollarController {
    private static final Logger log = LoggerFactory.getLogger(CustomActivityDollarController.class);

    /**
     * Every endpoint and both task entry points go through this one service; the controller keeps
     * no state of its own.
     */
    @Autowired
    private CustomActivityDollarService service;

    /**
     * The whole InfoEntity is passed on rather than only the customer id, so the service can read
     * any of the caller's details.
     */
    @PostMapping("/custom/info")
    @FeignClientAnnotation
    public BaseResultDto info(InfoEntity infoEntity) throws Exception {
        return BaseResultDto.success(this.service.getInfo(infoEntity));
    }

    @PostMapping("/custom/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody CustomActivityDollarAddEntity entity, InfoEntity infoEntity) throws Exception {
        // The caller's id overwrites any customer id sent in the body; if getCustomInfo() returns
        // null, this dereference throws before the service runs. The body is not @Validated, so
        // field constraints are not checked here.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        this.service.add(entity);
        return BaseResultDto.success();
    }

    /**
     * Setting the customer id on the validated searcher limits the search to the caller before it
     * reaches the service.
     */
    @PostMapping("/custom/search/list")
    @FeignClientAnnotation
    public BaseResultDto customSearcherList(@RequestBody @Validated CustomActivityDollarSearcherEntity entity, InfoEntity infoEntity) throws Exception {
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        return BaseResultDto.success(this.service.customSearcherList(entity));
    }

    @PostMapping("/custom/rule")
    @FeignClientAnnotation
    public BaseResultDto getCustomActivityRule(@RequestBody @Validated SingleLongEntity entity, InfoEntity infoEntity) throws Exception {
        // The rule id comes from the body and the customer id from the caller, and both go to the
        // service as separate arguments.
        return BaseResultDto.success(this.service.getCustomActivityRule(entity.getId(), infoEntity.getCustomInfo().getId()));
    }

    @PostMapping("/custom/apply")
    @FeignClientAnnotation
    public BaseResultDto applyReward(@RequestBody @Validated CustomActivityDollarGiveEntity entity, InfoEntity infoEntity) throws Exception {
        // Same pattern as add, except the body is validated first, so a constraint failure rejects
        // the request before the id is set or the service is called.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        this.service.applyReward(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/custom/cancel")
    @FeignClientAnnotation
    public BaseResultDto cancel(@RequestBody @Validated SingleLongEntity entity, InfoEntity infoEntity) throws Exception {
        // The customer cancel passes the caller's id; the manager cancel passes null here instead.
        this.service.cancel(entity.getId(), infoEntity.getCustomInfo().getId());
        return BaseResultDto.success();
    }

    @PostMapping("/custom/give")
    @FeignClientAnnotation
    public BaseResultDto activityGiveList(@RequestBody @Validated SingleLongEntity entity, InfoEntity infoEntity) throws Exception {
        return BaseResultDto.success(this.service.activityDollarGiveList(entity.getId(), infoEntity.getCustomInfo().getId()));
    }

    /**
     * The searcher's customer id is left as sent in the body, and the pager is returned without a
     * BaseResultDto wrapper.
     */
    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityDollarDto> searcherList(@RequestBody @Validated CustomActivityDollarSearcherEntity entity) throws Exception {
        ResultWithPagerDto<CustomActivityDollarDto> resultWithPagerDto = this.service.pageList(entity);
        return resultWithPagerDto;
    }

    @PostMapping("/manager/cancel")
    @FeignClientAnnotation
    public BaseResultDto managerCancel(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Null stands in for the customer id that the customer cancel supplies.
        this.service.cancel(entity.getId(), null);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/activate")
    @FeignClientAnnotation
    public BaseResultDto managerComplete(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        this.service.activate(entity.getId());
        return BaseResultDto.success();
    }

    @PostMapping("/manager/give")
    @FeignClientAnnotation
    public BaseResultDto managerActivityGiveList(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Same service call as the customer give list, but with null for the customer id.
        return BaseResultDto.success(this.service.activityDollarGiveList(entity.getId(), null));
    }

    @PostMapping("/manager/export")
    @FeignClientAnnotation
    public List<CustomActivityDollarDto> searcherListExport(@RequestBody CustomActivityDollarSearcherEntity entity) throws Exception {
        // Returns the raw list for export callers, with no wrapper and no validation of the body.
        List<CustomActivityDollarDto> dto = this.service.searcherListExport(entity);
        return dto;
    }

    /**
     * 美金大作战 结束
     *
     * @throws Exception 异常
     */
    @Transactional(rollbackFor = Exception.class)
    @Scheduled(cron = "0 10 0 * * ?")
    public void dollarCompleteTask() throws Exception {
        // The cron fires once a day at 00:10 (second 0, minute 10, hour 0); the log lines mark the
        // start and end of each run.
        try {
            log.info("美金大作战活动任务开始 ---------------");
            this.service.dollarCompleteTask();
            log.info("美金大作战活动任务结束 ---------------");
        } catch (Exception e) {
            // Rethrowing instead of swallowing lets the exception leave the method, which
            // rollbackFor = Exception.class needs in order to roll the transaction back.
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    @RequestMapping("/dollarCompleteTask/{login}")
    public BaseResultDto  dollarCompleteTask(@PathVariable(value = "login") Long login) throws Exception {
        // Runs the same task on request, without the start and end logging of the scheduled run;
        // an exception reaches the caller.
        this.service.dollarCompleteTask();
        return BaseResultDto.success();
    }
}
