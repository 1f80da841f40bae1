/*
 * Serves a two-percent-give activity over POST endpoints: customers submit applications and ask
 * whether the activity is offered to them, and managers delete, cancel and search records. add
 * wraps service.save in a Redis lock keyed on the customer id and the cId field, so a repeated
 * submission fails instead of saving twice. Both customer lookup endpoints end in the private info
 * method, which runs a fixed chain of checks against the activity config and returns show/useApply
 * flags. Any failed check yields show=0 and useApply=0 inside a success result rather than an
 * error.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityTwoPercentGiveAgentService;
import com.crm.activity.service.CustomActivityTwoPercentGiveService;
import com.crm.activity.service.CustomLoginService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.two.percent.give.CustomActivityTwoPercentGiveDto;
import com.crm.rely.backend.core.dto.custom.activity.two.percent.give.CustomActivityTwoPercentGiveInfoDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveLoginEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveSearchEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityTwoPercentGiveTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.UUIDUtil;

import java.util.Arrays;
import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/custom/activity/two/percent/give")
public class CustomActivityTwoPercentGiveController {

    private final static Logger log = Logger.getLogger(CustomActivityTwoPercentGiveController.class);

    /**
     * Supplies the activity config, saved records, the other-activity check and the manager
     * operations.
     */
    @Autowired
    private CustomActivityTwoPercentGiveService service;

    /**
     * Used only for the agent/IB stamp check in info.
     */
    @Autowired
    private CustomActivityTwoPercentGiveAgentService customActivityTwoPercentGiveAgentService;

    /**
     * Used only by add, for the per-customer submit lock.
     */
    @Autowired
    private RedisService redisService;

    /**
     * Resolves a trading login to its customer id, agent id and account type for infoByLogin.
     */
    @Autowired
    private CustomLoginService customLoginService;

    @PostMapping("/pay/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated CustomActivityTwoPercentGiveAddEntity entity) throws Exception {
        // A fresh random token per request marks this holder of the lock, and unlock is given the
        // same token.
        String co = UUIDUtil.getUUID();
        String key = entity.getCustomId().toString() + ":" + entity.getCId().toString();
        // If another request already holds the lock for the same customer and cId, the call fails
        // with no_repeat_submit_error; the expiry argument is 300 * 1000 = 300000.
        if (!redisService.tryLock(key, co, 300 * 1000)) {
            throw ServiceException.exception("no_repeat_submit_error");
        }
        try {
            service.save(entity);
        } finally {
            // Releasing in finally frees the key even when save throws, so a failed attempt does
            // not block retries until the lock expires.
            redisService.unlock(key, co);
        }
        return BaseResultDto.success();
    }

    @PostMapping("/custom/info")
    @FeignClientAnnotation
    public BaseResultDto info(InfoEntity infoEntity) throws Exception {
        // Customer ids come from the InfoEntity, not the request body. A caller without IB info
        // passes a null ibId, and the null login type makes info skip the account-type check.
        return info(
                infoEntity.getCustomInfo().getId(),
                infoEntity.getCustomInfo().getAgentId(),
                infoEntity.getIbInfo() == null ? null : infoEntity.getIbInfo().getId(),
                null
        );
    }

    @PostMapping("/custom/login/info")
    @FeignClientAnnotation
    public BaseResultDto infoByLogin(@RequestBody @Validated CustomActivityTwoPercentGiveLoginEntity entity) throws Exception {
        // A missing login gets a parameter_error result instead of an exception.
        if (entity.getLogin() == null) {
            return BaseResultDto.error("parameter_error");
        }
        CustomLoginTable customLoginTable = customLoginService.getByLogin(entity.getLogin());
        // An unknown login is answered as "not shown, cannot apply" inside a success result, the
        // same answer info gives when a check fails.
        if (customLoginTable == null) {
            CustomActivityTwoPercentGiveInfoDto dto = new CustomActivityTwoPercentGiveInfoDto();
            dto.setShow(0);
            dto.setUseApply(0);
            return BaseResultDto.success(dto);
        }
        // A login supplies no IB id, so only the agent id reaches the stamp check, while the
        // login's type turns on the account-type check.
        return info(
                customLoginTable.getCustomId(),
                customLoginTable.getAgentId(),
                null,
                customLoginTable.getType()
        );
    }

    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated CustomActivityTwoPercentGiveDeleteEntity entity) throws Exception {
        service.delete(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/cancel")
    @FeignClientAnnotation
    public BaseResultDto cancelActivity(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        service.cancelActivity(entity.getId());
        return BaseResultDto.success();
    }

    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityTwoPercentGiveDto> searcherList(
            @RequestBody @Validated CustomActivityTwoPercentGiveSearchEntity entity,
            InfoEntity infoEntity
    ) throws Exception {
        // Sales callers are limited to their own IB stamp. For every other prefix the stamp is
        // forced to null, so any stamp sent in the body is discarded.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        ResultWithPagerDto<CustomActivityTwoPercentGiveDto> resultWithPagerDto = service.pageList(entity);
        return resultWithPagerDto;
    }

    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        CustomActivityTwoPercentGiveDto dto = service.searchSingle(entity.getId());
        return BaseResultDto.success(dto);
    }

    /**
     * 详情
     */
    private BaseResultDto info(
            Long customId,
            Long agentId,
            Long ibId,
            Long loginType
    ) throws Exception {
        // The config is read once per call and supplies the application window, the allowed login
        // types and the give cap.
        CustomActivityTwoPercentGiveConfigEntity configEntity = service.getActivityConfig();
        CustomActivityTwoPercentGiveInfoDto dto = new CustomActivityTwoPercentGiveInfoDto();
        // 判断时间
        Date time = new Date();
        // Both bounds are inclusive: with a window of 10:00 to 12:00, a request at exactly 12:00
        // passes and one at 12:00:00.001 is hidden.
        if (time.getTime() < configEntity.getApplicationStartTime().getTime() || time.getTime() > configEntity.getApplicationEndTime().getTime()) {
            dto.setShow(0);
            dto.setUseApply(0);
            log.info("time.getTime() < configEntity.getApplicationStartTime().getTime() || time.getTime() > configEntity.getApplicationEndTime().getTime()");
            return BaseResultDto.success(dto);
        }

        // 判断其他活动参与
        boolean verifyOtherActivity = service.verifyOtherActivity(customId);
        // A customer the service reports as taking part in another activity is hidden from this
        // one.
        if (verifyOtherActivity) {
            dto.setShow(0);
            dto.setUseApply(0);
            log.info(" boolean verifyOtherActivity = service.verifyOtherActivity(customId); verifyOtherActivity is true");
            return BaseResultDto.success(dto);
        }

        //校验代理商或ib
        boolean verifyAgent = customActivityTwoPercentGiveAgentService.verifyStamp(agentId, ibId);
        // verifyStamp gets the agent id and a possibly null IB id; a false result hides the
        // activity.
        if (!verifyAgent) {
            dto.setShow(0);
            dto.setUseApply(0);
            log.info(" verifyStamp is false");
            return BaseResultDto.success(dto);
        }

        // 判断账号类型
        if (loginType != null) {
            if (!Arrays.asList(configEntity.getLoginTypes()).contains(loginType.intValue())) {
                dto.setShow(0);
                dto.setUseApply(0);
                return BaseResultDto.success(dto);
            }
        }

        // From here on the activity is shown, and the config dates and login types are copied so
        // the client can display them.
        dto.setShow(1);
        dto.setActivityStartTime(configEntity.getActivityStartTime());
        dto.setActivityEndTime(configEntity.getActivityEndTime());
        dto.setApplicationEndTime(configEntity.getApplicationEndTime());
        dto.setApplicationStartTime(configEntity.getApplicationStartTime());
        dto.setLoginTypes(configEntity.getLoginTypes());

        // The saved record decides whether the customer may still apply; having no record yet
        // means they may.
        CustomActivityTwoPercentGiveTable table = service.getInfo(customId);
        if (table != null) {
            // Applying closes once the credited total reaches the cap: with maxGiveAmount 1000, a
            // total of 1000 gives useApply=0 and 999.99 gives 1. A null total counts as nothing
            // credited.
            if (
                    table.getCreditTotalAmount() != null
                            &&
                            table.getCreditTotalAmount().compareTo(configEntity.getMaxGiveAmount()) >= 0
            ) {
                dto.setUseApply(0);
            } else {
                dto.setUseApply(1);
            }
        } else {
            dto.setUseApply(1);
        }

        return BaseResultDto.success(dto);
    }
}
