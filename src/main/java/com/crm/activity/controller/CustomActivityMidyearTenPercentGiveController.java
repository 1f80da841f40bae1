/*
 * Serves the midyear ten-percent-give activity over POST endpoints. One endpoint records a
 * customer's payment under a per-record Redis lock. Another tells the customer page whether to
 * show the activity and whether applying is allowed. Manager endpoints delete, cancel, list and
 * view records. Each endpoint hands its work to CustomActivityMidyearTenPercentGiveService; the
 * info endpoint also asks the agent service whether the customer's agent qualifies, and compares
 * the stored credit total with the configured maximum.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityMidyearTenPercentGiveAgentService;
import com.crm.activity.service.CustomActivityMidyearTenPercentGiveService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveDto;
import com.crm.rely.backend.core.dto.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveInfoDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveSearchEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityMidyearTenPercentGiveTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.UUIDUtil;

import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/custom/activity/midyear/ten/percent/give")
public class CustomActivityMidyearTenPercentGiveController {

    private static final Logger log = Logger.getLogger(CustomActivityMidyearTenPercentGiveController.class);

    @Autowired
    private CustomActivityMidyearTenPercentGiveService service;

    /**
     * Consulted only by info, which checks the customer's agent id through verifyStamp.
     */
    @Autowired
    private CustomActivityMidyearTenPercentGiveAgentService customActivityMidyearTenPercentGiveAgentService;

    /**
     * Supplies the tryLock and unlock calls that stop two add requests for the same customer and
     * record from running together.
     */
    @Autowired
    private RedisService redisService;


    /**
     *
     * @tag add
     * @param entity
     * @return: BaseResultDto
     */
    @PostMapping("/pay/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated CustomActivityMidyearTenPercentGiveAddEntity entity) throws Exception {
        // A fresh token for each request; the same value goes to tryLock and then to unlock for
        // this key.
        String co = UUIDUtil.getUUID();
        // The lock key joins the customer id and the cId field with a colon, e.g. customId 7 and
        // cId 3 give "7:3", so different records of one customer lock separately. Both getters are
        // dereferenced, so both values must be non-null.
        String key = entity.getCustomId().toString() + ":" + entity.getCId().toString();
        // If the key is already locked, the request fails with no_repeat_submit_error and save is
        // never reached; 300000 is passed to tryLock as the lock's time limit.
        if (!redisService.tryLock(key, co, 300000)) {
            throw ServiceException.exception("no_repeat_submit_error");
        }
        try {
            service.save(entity);
        } finally {
            redisService.unlock(key, co);
        }
        return BaseResultDto.success();
    }


    /**
     * @param infoEntity
     * @return: BaseResultDto
     * @tag info
     */

    @PostMapping("/custom/info")
    @FeignClientAnnotation
    public BaseResultDto info(InfoEntity infoEntity) throws Exception {

        // The activity config is read first because every later decision depends on its
        // application window, its login types and its maximum give amount.
        CustomActivityMidyearTenPercentGiveConfigEntity configEntity = service.getActivityConfig();
        CustomActivityMidyearTenPercentGiveInfoDto dto = new CustomActivityMidyearTenPercentGiveInfoDto();
        Date time = new Date();
        // Outside the application window the page gets only show=0 and useApply=0. Both bounds are
        // inclusive, so a request at exactly the end time still passes.
        if (time.getTime() < configEntity.getApplicationStartTime().getTime() || time.getTime() > configEntity.getApplicationEndTime().getTime()) {
            dto.setShow(0);
            dto.setUseApply(0);
            return BaseResultDto.success(dto);
        }

        //是否指定agent验证
        boolean verifyAgent = customActivityMidyearTenPercentGiveAgentService.verifyStamp(infoEntity.getCustomInfo().getAgentId());
        // A customer whose agent fails verifyStamp is treated like one outside the window: show=0
        // and useApply=0.
        if (!verifyAgent) {
            dto.setShow(0);
            dto.setUseApply(0);
            return BaseResultDto.success(dto);
        }

        //已赠送额度达到上限则不可再申请
        dto.setShow(1);
        // From here on the activity is shown, and the page receives the activity window, the
        // application window and the allowed login types from the config.
        dto.setActivityStartTime(configEntity.getActivityStartTime());
        dto.setActivityEndTime(configEntity.getActivityEndTime());
        dto.setApplicationEndTime(configEntity.getApplicationEndTime());
        dto.setApplicationStartTime(configEntity.getApplicationStartTime());
        dto.setLoginTypes(configEntity.getLoginTypes());
        // The customer's existing record decides useApply. No record, or a null credit total,
        // allows applying. A total equal to or above maxGiveAmount blocks it: a total of 500
        // against a max of 500 gives compareTo 0 and useApply=0, while 499.99 gives useApply=1.
        CustomActivityMidyearTenPercentGiveTable table = service.getInfo(infoEntity.getCustomInfo().getId());
        if (table != null) {
            if (table.getCreditTotalAmount() != null && table.getCreditTotalAmount().compareTo(configEntity.getMaxGiveAmount()) >= 0) {
                dto.setUseApply(0);
            } else {
                dto.setUseApply(1);
            }
        } else {
            dto.setUseApply(1);
        }
        return BaseResultDto.success(dto);
    }


    /**
     * @param entity
     * @return: BaseResultDto
     * @tag delete
     */

    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated CustomActivityMidyearTenPercentGiveDeleteEntity entity) throws Exception {

        // Deletion is left entirely to the service; the controller only validates the body.
        service.delete(entity);
        return BaseResultDto.success();
    }

    /**
     * @param entity
     * @return: BaseResultDto
     * @tag cancel
     */

    @PostMapping("/manager/cancel")
    @FeignClientAnnotation
    public BaseResultDto cancelActivity(@RequestBody @Validated SingleLongEntity entity) throws Exception {

        // Cancels the record whose id is given in the body.
        service.cancelActivity(entity.getId());
        return BaseResultDto.success();
    }


    /**
     * @param entity
     * @return: BaseResultDto
     * @tag search-list
     */

    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityMidyearTenPercentGiveDto> searcherList(
            @RequestBody @Validated CustomActivityMidyearTenPercentGiveSearchEntity entity,
            InfoEntity infoEntity) throws Exception {

        // For sales-prefixed callers the search is pinned to their own stamp from ibInfo. For
        // every other caller stamp is set to null, so a stamp sent in the request body is never
        // used.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        // The service's paged result is returned as is, not wrapped in BaseResultDto.
        ResultWithPagerDto<CustomActivityMidyearTenPercentGiveDto> resultWithPagerDto = service.pageList(entity);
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

        // Looks up one record by id and wraps the service's answer in a success result.
        CustomActivityMidyearTenPercentGiveDto dto = service.searchSingle(entity.getId());
        return BaseResultDto.success(dto);
    }

}
