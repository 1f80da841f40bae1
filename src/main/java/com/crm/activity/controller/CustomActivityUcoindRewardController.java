/*
 * Exposes the U-coin reward activity to customers and managers and runs its hourly settlement job.
 * Customer endpoints take the customer id from the InfoEntity and pass it to the service along
 * with any record id. The manager complete and cancel endpoints call the same service methods with
 * a null customer id. Several endpoints return the service's BaseResultDto unchanged, so their
 * result codes come from the service.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityUcoinRewardService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.activity.ucoin.CustomActivityUcoinRewardDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.ucoin.CustomActivityUcoinRewardSearchEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/custom/activity/ucoin")
public class CustomActivityUcoindRewardController {

    private static final Logger log = LoggerFactory.getLogger(CustomActivityUcoindRewardController.class);

    @Autowired
    private CustomActivityUcoinRewardService service;

    @PostMapping("/custom/info")
    @FeignClientAnnotation
    public BaseResultDto info() throws Exception {
        // Activity info is not tied to a customer; no customer id is passed.
        return BaseResultDto.success(service.getInfo());
    }

    @PostMapping("/custom/search/list")
    @FeignClientAnnotation
    public BaseResultDto customSearcherList(@RequestBody @Validated CustomActivityUcoinRewardSearchEntity entity, InfoEntity infoEntity) throws Exception {
        // The customer id from the request body is overwritten with the caller's, so the list
        // covers only the caller's records.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        return BaseResultDto.success(service.customSearcherList(entity));
    }

    @PostMapping("/custom/progress")
    @FeignClientAnnotation
    public BaseResultDto getUcoinReward(InfoEntity infoEntity) throws Exception {
        // Returns the service result as it is, including any error it carries.
        return service.getUcoinReward(infoEntity.getCustomInfo().getId());
    }

    @PostMapping("/custom/complete")
    @FeignClientAnnotation
    public BaseResultDto complete(@RequestBody @Validated SingleLongEntity entity, InfoEntity infoEntity) throws Exception {
        // Passes both the record id and the caller's customer id; managerComplete uses the same
        // method with a null customer.
        return service.complete(entity.getId(), infoEntity.getCustomInfo().getId());
    }

    @PostMapping("/custom/withdraw")
    @FeignClientAnnotation
    public BaseResultDto withdraw(@RequestBody @Validated SingleLongEntity entity, InfoEntity infoEntity) throws Exception {
        return service.withdraw(entity.getId(), infoEntity.getCustomInfo().getId());
    }


    @PostMapping("/custom/cancel")
    @FeignClientAnnotation
    public BaseResultDto cancel(@RequestBody @Validated SingleLongEntity entity, InfoEntity infoEntity) throws Exception {
        return service.cancel(entity.getId(), infoEntity.getCustomInfo().getId());
    }

    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityUcoinRewardDto> searcherList(@RequestBody @Validated CustomActivityUcoinRewardSearchEntity entity) throws Exception {
        ResultWithPagerDto<CustomActivityUcoinRewardDto> resultWithPagerDto = service.pageList(entity);
        return resultWithPagerDto;
    }

    @PostMapping("/manager/complete")
    @FeignClientAnnotation
    public BaseResultDto managerComplete(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // A null customer id is what tells the shared service method that a manager, not a
        // customer, is completing the record.
        return service.complete(entity.getId(), null);
    }

    @PostMapping("/manager/cancel")
    @FeignClientAnnotation
    public BaseResultDto managerCancel(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Uses the same null-customer convention as managerComplete.
        return service.cancel(entity.getId(), null);
    }

    /**
     * U币奖励定时任务,每小时整点执行
     */
    @Transactional(rollbackFor = Exception.class)
    @Scheduled(cron = "0 0 * * *  ?")
    public void customUcoinRewardTask() throws Exception {
        // The Spring cron has six fields with seconds first, so "0 0 * * * ?" fires at second 0,
        // minute 0 of every hour.
        try {
            log.info("U币奖励动任务开始 ---------------");
            service.customUcoinRewardTask();
            log.info("U币奖励动任务开始结束 ---------------");
        } catch (Exception e) {
            // Logs with the stack trace and rethrows, so the failure still propagates and the
            // rollbackFor = Exception.class rule can roll back the job's writes.
            log.error(e.getMessage(), e);
            throw e;
        }
    }
}
