/*
 * Handles the give activity: a customer records a payment through a Redis-locked add, and a
 * login-based lookup decides whether the activity is shown and whether applying is allowed.
 * Manager endpoints delete, cancel, list and fetch records through the service; the list is
 * narrowed by stamp only for sale-prefix callers. The private info method chains the checks in a
 * fixed order: activity config, login-type filter, other-activity check, then the customer's
 * existing record against the amount limit and status. Each failed early check returns show=0 and
 * useApply=0 instead of an error.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityGiveService;
import com.crm.activity.service.CustomLoginService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.give.CustomActivityGiveDto;
import com.crm.rely.backend.core.dto.custom.activity.give.CustomActivityGiveInfoDto;
import com.crm.rely.backend.core.dto.web.activity.give.WebActivityGiveConfigDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveLoginEntity;
import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveSearchEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityGiveTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.UUIDUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/custom/activity/give")
public class CustomActivityGiveController {

    /**
     * Only info logs, and only on two of its hide paths.
     */
    private static final Logger log = Logger.getLogger(CustomActivityGiveController.class);

    @Autowired
    private CustomActivityGiveService service;

    @Autowired
    private RedisService redisService;

    @Autowired
    private CustomLoginService customLoginService;

    @PostMapping(value = "/pay/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated CustomActivityGiveAddEntity entity) throws Exception {

        // Random token for this request; the same value is passed to unlock so the release refers
        // to this request's lock.
        String co = UUIDUtil.getUUID();
        // Lock key joins customer id and cId, e.g. customId 42 and cId 7 give "42:7", so
        // concurrent saves for the same pair are serialised; both ids must be non-null or toString
        // throws.
        String key = entity.getCustomId().toString() + ":" + entity.getCId().toString();
        // If the lock is already held for this key, the request fails with no_repeat_submit_error
        // and save is never called; 300000 is passed to tryLock as the lock duration argument.
        if (!redisService.tryLock(key, co, 300000)) {
            throw ServiceException.exception("no_repeat_submit_error");
        }
        // The finally block releases the lock whether save succeeds or throws.
        try {
            this.service.save(entity);
        } finally {
            this.redisService.unlock(key, co);
        }
        return BaseResultDto.success();
    }

    @PostMapping(value = "/custom/login/info")
    @FeignClientAnnotation
    public BaseResultDto infoByLogin(@RequestBody @Validated CustomActivityGiveLoginEntity entity) throws Exception {
        // A missing login yields an error result rather than an exception.
        if (entity.getLogin() == null) {
            return BaseResultDto.error("parameter_error");
        }
        CustomLoginTable customLoginTable = customLoginService.getByLogin(entity.getLogin());
        // An unknown login is not an error: the caller gets a hidden, non-appliable result.
        if (customLoginTable == null){
            CustomActivityGiveInfoDto dto = new CustomActivityGiveInfoDto();
            dto.setShow(0);
            dto.setUseApply(0);
            return BaseResultDto.success(dto);
        }
        // ibId is always null here, so the config is looked up by agent only; the customer, agent,
        // login and login type come from the stored login record, not from the request.
        return info(customLoginTable.getCustomId(), customLoginTable.getAgentId(), null, customLoginTable.getLogin(), customLoginTable.getType());
    }

    @PostMapping(value = "/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated CustomActivityGiveDeleteEntity entity) throws Exception {
        this.service.delete(entity);
        return BaseResultDto.success();
    }

    @PostMapping(value = "/manager/cancel")
    @FeignClientAnnotation
    public BaseResultDto cancelActivity(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        this.service.cancelActivity(entity.getId());
        return BaseResultDto.success();
    }

    @PostMapping(value = "/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityGiveDto> searcherList(@RequestBody @Validated CustomActivityGiveSearchEntity entity, InfoEntity infoEntity) throws Exception {

        // Sale-prefix callers are limited to their own ib stamp; every other caller has stamp
        // cleared to null, overriding any stamp sent in the body.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())){
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        }else {
            entity.setStamp(null);
        }

        ResultWithPagerDto<CustomActivityGiveDto> resultWithPagerDto = this.service.pageList(entity);
        return resultWithPagerDto;
    }

    @PostMapping(value = "/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        CustomActivityGiveDto dto = this.service.searchSingle(entity.getId());
        return BaseResultDto.success(dto);
    }

    /**
     * Builds the show/useApply flags. A missing config, a login type not in the config, or
     * participation in another activity returns show=0, useApply=0 straight away; otherwise the
     * config's display fields are copied and the customer's own record can still turn off
     * useApply.
     */
    private BaseResultDto info(Long customId, Long agentId, Long ibId, Long login, Long loginType) throws Exception {

        WebActivityGiveConfigDto configEntity = this.service.getActivityConfig(agentId, ibId);
        CustomActivityGiveInfoDto dto = new CustomActivityGiveInfoDto();

        if (configEntity == null) {
            dto.setShow(0);
            dto.setUseApply(0);
            log.info(" verifyStamp is false");
            return BaseResultDto.success(dto);
        }

        // A null login type skips this filter; otherwise the type must appear in the config's
        // loginTypes list.
        if (loginType != null && !configEntity.getLoginTypes().contains(loginType)) {
            dto.setShow(0);
            dto.setUseApply(0);
            return BaseResultDto.success(dto);
        }

        // A true result from verifyOtherActivity for this customer and config id hides the
        // activity.
        boolean verifyOtherActivity = this.service.verifyOtherActivity(customId, configEntity.getId());
        if (verifyOtherActivity) {
                dto.setShow(0);
                dto.setUseApply(0);
                log.info(" boolean verifyOtherActivity = service.verifyOtherActivity(customId, configEntity.getId()); verifyOtherActivity is true");
                return BaseResultDto.success(dto);
        }
        // From here the activity is shown, and useApply starts at 1 until the record checks below.
        dto.setShow(1);
        dto.setApplicationStartTime(configEntity.getStartTime());
        dto.setApplicationEndTime(configEntity.getEndTime());
        dto.setLoginTypes(configEntity.getLoginTypes());
        dto.setUseApply(1);
        dto.setContent(configEntity.getContent());
        dto.setSubTitle(configEntity.getSubTitle());
        dto.setTitle(configEntity.getTitle());
        dto.setCoverUrl(configEntity.getCoverUrl());

        // Without a login, the result stays show=1, useApply=1 with the full config content.
        if (login != null) {
            CustomActivityGiveTable table = this.service.getInfo(configEntity.getId(), customId, login);
            if (table != null) {
                // Reaching the limit blocks applying and clears content, e.g. totalAmount 500 with
                // amountLimit 500 gives compareTo 0, so useApply=0; a null totalAmount counts as
                // under the limit.
                if (table.getTotalAmount() != null && table.getTotalAmount().compareTo(configEntity.getAmountLimit()) >= 0) {
                    dto.setUseApply(0);
                    dto.setContent(null);
                } else {
                    dto.setUseApply(1);
                }
                // Status 2 or 3 forces useApply=0 even when the amount is under the limit, because
                // this check runs after the amount check and overrides it.
                List<Integer> statusList = new ArrayList<Integer>();
                statusList.add(2);
                statusList.add(3);
                if (statusList.contains(table.getActivityStatus())){
                    dto.setUseApply(0);
                }
            } else {
                // No existing record for this config, customer and login means the customer may
                // apply.
                dto.setUseApply(1);
            }
        }
        return BaseResultDto.success(dto);
    }

}
