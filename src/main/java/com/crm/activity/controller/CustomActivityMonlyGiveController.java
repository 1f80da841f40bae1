/*
 * Serves the endpoints under /custom/activity/monthly and a nightly job, delegating to
 * CustomActivityMonthlyGiveService. Customer endpoints copy the caller's customer id from
 * InfoEntity onto the request before the service sees it. The amount-level and add calls also copy
 * its CId. Manager endpoints set neither, and their cancel passes null as the customer id. The
 * info endpoint alone consults SysConfigService, using a configured CId list to choose between two
 * service lookups. The scheduled method and the manual trigger run the same completion task.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityMonthlyGiveService;
import com.crm.activity.service.SysConfigService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.monthly.CustomActivityMonthlyGiveDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.monthly.CustomActivityMonthlyGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.monthly.CustomActivityMonthlyGiveAmountEntity;
import com.crm.rely.backend.core.entity.custom.activity.monthly.CustomActivityMonthlyGiveSearcherEntity;
import com.crm.rely.backend.core.entity.custom.activity.monthly.CustomActivityMonthlyGiveUpdateEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.google.common.base.Strings;

import java.util.Arrays;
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
 * 月赏礼金 controller
 */
@RestController
@RequestMapping(value = "/custom/activity/monthly")
public class CustomActivityMonlyGiveController {
    private static final Logger log = LoggerFactory.getLogger(CustomActivityMonlyGiveController.class);

    @Autowired
    private CustomActivityMonthlyGiveService service;

    /**
     * Only the info endpoint reads this, to fetch the CId list that decides which info lookup a
     * caller gets.
     */
    @Autowired
    private SysConfigService sysConfigService;

    @PostMapping("/custom/info")
    @FeignClientAnnotation
    public BaseResultDto info(InfoEntity infoEntity) throws Exception {
        // The config value is a comma-separated list of CId values. A caller whose CId is listed
        // gets getInfo with the full InfoEntity, and every other caller gets getInfoOld with just
        // the customer id.
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITY_GIVE_DEPOSIT_CID");
        // A null or empty value skips the list check entirely, so every caller falls through to
        // getInfoOld.
        if (!Strings.isNullOrEmpty(sysConfigTable.getValue())) {
            // Split does not trim, so entries are compared exactly. With "3,7", a CId of 7 becomes
            // "7" and matches; with "3, 7", the second entry is " 7" and does not.
            List<String> cids = Arrays.asList(sysConfigTable.getValue().split(","));
            // String.valueOf turns a null CId into the text "null", which matches only if that
            // exact entry is in the list.
            if (cids.contains(String.valueOf(infoEntity.getCustomInfo().getCId()))) {
                return BaseResultDto.success(this.service.getInfo(infoEntity));
            }
        }
        // This fallback is reached both when the config value is empty and when the caller's CId
        // is not listed.
        return BaseResultDto.success(this.service.getInfoOld(infoEntity.getCustomInfo().getId()));
    }

    @PostMapping("/custom/amount/level")
    @FeignClientAnnotation
    public BaseResultDto getAmountLevel(@RequestBody CustomActivityMonthlyGiveAmountEntity entity, InfoEntity infoEntity) throws Exception {
        // The amount lookup receives both the customer id and the CId, unlike the search, cancel
        // and give endpoints, which use the customer id alone.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        entity.setCId(infoEntity.getCustomInfo().getCId());
        return BaseResultDto.success(this.service.getAmountLevel(entity));
    }

    @PostMapping("/custom/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody CustomActivityMonthlyGiveAddEntity entity, InfoEntity infoEntity) throws Exception {
        // Both ids from the caller overwrite any sent in the body. The body is not @Validated, so
        // constraint checks are left to the service.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        entity.setCId(infoEntity.getCustomInfo().getCId());
        this.service.add(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/custom/search/list")
    @FeignClientAnnotation
    public BaseResultDto customSearcherList(@RequestBody @Validated CustomActivityMonthlyGiveSearcherEntity entity, InfoEntity infoEntity) throws Exception {
        // Setting the caller's id on the validated searcher scopes the search to that customer.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        return BaseResultDto.success(this.service.customSearcherList(entity));
    }

    @PostMapping("/custom/cancel")
    @FeignClientAnnotation
    public BaseResultDto cancel(@RequestBody @Validated SingleLongEntity entity, InfoEntity infoEntity) throws Exception {
        // The customer id goes to the service alongside the record id; the manager cancel passes
        // null in that position.
        this.service.cancel(entity.getId(), infoEntity.getCustomInfo().getId());
        return BaseResultDto.success();
    }

    @PostMapping("/custom/give/list")
    @FeignClientAnnotation
    public BaseResultDto getGiveList(@RequestBody @Validated SingleLongEntity entity, InfoEntity infoEntity) throws Exception {
        // The record id comes from the body and the customer id from the caller, passed as two
        // arguments.
        return BaseResultDto.success(this.service.getGiveList(entity.getId(), infoEntity.getCustomInfo().getId()));
    }

    @PostMapping("/custom/give/apply")
    @FeignClientAnnotation
    public BaseResultDto giveApply(@RequestBody @Validated CustomActivityMonthlyGiveUpdateEntity entity, InfoEntity infoEntity) throws Exception {
        // The apply request carries the caller's id; the manager confirm takes the same entity
        // type but leaves its customer id as sent.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        this.service.giveApply(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityMonthlyGiveDto> searcherList(@RequestBody @Validated CustomActivityMonthlyGiveSearcherEntity entity) throws Exception {
        // The pager is returned unwrapped, and the searcher's customer id is not set from any
        // caller info.
        ResultWithPagerDto<CustomActivityMonthlyGiveDto> resultWithPagerDto = this.service.pageList(entity);
        return resultWithPagerDto;
    }

    @PostMapping("/manager/cancel")
    @FeignClientAnnotation
    public BaseResultDto managerCancel(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Null replaces the caller's customer id that the customer cancel supplies.
        this.service.cancel(entity.getId(), null);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/complete")
    @FeignClientAnnotation
    public BaseResultDto managerComplete(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Completion takes only the record id from the body.
        this.service.complete(entity.getId());
        return BaseResultDto.success();
    }

    @PostMapping("/manager/confirm")
    @FeignClientAnnotation
    public BaseResultDto managerGiveConfirm(@RequestBody @Validated CustomActivityMonthlyGiveUpdateEntity entity) throws Exception {
        // Validation runs first; the entity is then passed on whole, without any customer id added
        // from the caller.
        this.service.giveConfirm(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/reimburse")
    @FeignClientAnnotation
    public BaseResultDto managerReimburse(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Reimbursement takes only the record id; no caller information is involved.
        this.service.reimburse(entity.getId());
        return BaseResultDto.success();
    }

    @PostMapping("/manager/export")
    @FeignClientAnnotation
    public List<CustomActivityMonthlyGiveDto> searcherListExport(@RequestBody CustomActivityMonthlyGiveSearcherEntity entity) throws Exception {
        // Returns the raw list for export callers, with no wrapper and no validation of the body.
        List<CustomActivityMonthlyGiveDto> dto = this.service.searcherListExport(entity);
        return dto;
    }

    @PostMapping("/manager/import/list")
    @FeignClientAnnotation
    public List<CustomActivityMonthlyGiveDto> importExcel(@RequestBody CustomActivityMonthlyGiveSearcherEntity entity) throws Exception {
        // Takes a searcher entity, unvalidated, and returns importCustomloginList's result as a
        // raw list.
        return this.service.importCustomloginList(entity);
    }

    /**
     * 月赏礼金 符合分发条件的执行分发任务 结束
     *
     * @throws Exception 异常
     */
    @Transactional(rollbackFor = Exception.class)
    @Scheduled(cron = "0 15 0 * * ?")
    public void monthlyGiveCompleteTask() throws Exception {
        // The cron fires once a day at 00:15 (second 0, minute 15, hour 0); the log lines bracket
        // each run.
        try {
            log.info("月赏礼金活动任务开始 ---------------");
            this.service.monthlyGiveCompleteTask();
            log.info("月赏礼金活动任务结束 ---------------");
        } catch (Exception e) {
            // Rethrowing lets the exception leave the method, which rollbackFor = Exception.class
            // needs to roll back the transaction.
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    @RequestMapping("/monthlyGiveCompleteTask/{login}")
    public BaseResultDto  monthlyGiveCompleteTask(@PathVariable(value = "login") Long login) throws Exception {
        // Runs the same task on demand without the scheduled run's logging; any exception
        // propagates to the caller.
        this.service.monthlyGiveCompleteTask();
        return BaseResultDto.success();
    }
}
