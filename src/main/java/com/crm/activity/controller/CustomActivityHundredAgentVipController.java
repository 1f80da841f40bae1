/*
 * Serves an agent activity: customers apply, view their status or the activity config, list login
 * apply info, and request realization, while managers approve sales and realization, delete, list,
 * export and fetch single records. A ranking endpoint is also exposed. Customer endpoints take the
 * customer id from InfoEntity and overwrite any id in the body. Apply and realization requests are
 * serialised per customer with Redis locks. isOtherActivity, which checks the percentage-give and
 * hundred activities, blocks applying and hides the config for customers already in one of those.
 * Manager list and export share the same stamp rule: sale-prefix callers see only their ib stamp.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityHundredAgentVipService;
import com.crm.activity.service.CustomActivityHundredService;
import com.crm.activity.service.CustomActivityPercentageGiveService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.CustomActivityHundredInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.agent.CustomActivityHundredAgentApplyInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.agent.CustomActivityHundredAgentConfigDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.agent.CustomActivityHundredAgentDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.agent.CustomActivityHundredAgentInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.agent.CustomActivityHundredAgentRankingDto;
import com.crm.rely.backend.core.dto.custom.activity.percentage.give.CustomActivityPercentageGiveInfoDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentApplyEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentRankingListEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentSearchEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.UUIDUtil;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/custom/activity/hundred/agent/vip")
public class CustomActivityHundredAgentVipController {
     @Autowired
     private CustomActivityHundredAgentVipService service;
    @Autowired
    private CustomActivityPercentageGiveService customActivityPercentageGiveService;
    @Autowired
    private CustomActivityHundredService customActivityHundredService;
    @Autowired
    private RedisService redisService;

    @PostMapping(value = "/custom/apply/activity")
    @FeignClientAnnotation
    public BaseResultDto applyJoinActivity(@RequestBody @Validated CustomActivityHundredAgentAddEntity entity, InfoEntity infoEntity) throws Exception {
        // Customer id always comes from the caller's session info, so a body cannot apply on
        // behalf of another customer.
        entity.setCustomId(infoEntity.getCustomInfo().getId());

        String co = UUIDUtil.getUUID();
        // Key is the customer id written twice, e.g. id 42 gives "4242"; it differs from the
        // realization key, so an apply and a realization request do not block each other.
        String key = entity.getCustomId().toString() + entity.getCustomId().toString();
        // If the key is already locked, the request fails with no_repeat_submit_error before any
        // checks run; 300000 is passed as the lock duration argument.
        if (!redisService.tryLock(key, co, 300000)) {
            throw ServiceException.exception("no_repeat_submit_error");
        }
        // The early not_permit returns inside try still run the finally block, so the lock is
        // released on every exit path.
        try {
            if (isOtherActivity(infoEntity)) {
                return BaseResultDto.error("not_permit");
            }

            // A second gate, decided by the service from the customer's agent id and country; a
            // false result rejects the request before applyActivity.
            if (!service.verifyIsPermit(infoEntity.getCustomInfo().getAgentId(), infoEntity.getCustomInfo().getCountry())){
                return BaseResultDto.error("not_permit");
            }

            this.service.applyActivity(entity);
        } finally {
            this.redisService.unlock(key, co);
        }

        return BaseResultDto.success();
    }

    @PostMapping(value = "/custom/info")
    @FeignClientAnnotation
    public BaseResultDto info(InfoEntity infoEntity) throws Exception {
        // An existing participation record is returned as is; the config is evaluated only when
        // the customer has none.
        CustomActivityHundredAgentInfoDto dto = this.service.getInfo(infoEntity.getCustomInfo().getId());
        if (dto == null) {
            CustomActivityHundredAgentConfigDto customActivityHundredAgentConfigDto = new CustomActivityHundredAgentConfigDto();
            // Any exception during config evaluation, including a null config from
            // getActivityConfig, is caught and turned into show=0 rather than an error.
            try {
                if (isOtherActivity(infoEntity)) {
                    customActivityHundredAgentConfigDto.setShow(0);
                    return BaseResultDto.success(customActivityHundredAgentConfigDto);
                }

                CustomActivityHundredAgentConfigEntity customActivityHundredAgentConfigEntity = this.service.getActivityConfig();
                // Countries are comma-separated with no trimming, e.g. "CN,US" splits into "CN"
                // and "US", so a customer in "US" is hidden, but "CN, US" would yield " US" and
                // not match.
                if (!Strings.isNullOrEmpty(customActivityHundredAgentConfigEntity.getCountrys()) && Arrays.asList(customActivityHundredAgentConfigEntity.getCountrys().split(",")).contains(infoEntity.getCustomInfo().getCountry())){
                    customActivityHundredAgentConfigDto.setShow(0);
                    return BaseResultDto.success(customActivityHundredAgentConfigDto);
                }

                // Config fields are copied into the response only when the customer's agent is in
                // agentIds; otherwise just show=0 is sent.
                if (customActivityHundredAgentConfigEntity.getAgentIds() != null && customActivityHundredAgentConfigEntity.getAgentIds().contains(infoEntity.getCustomInfo().getAgentId())) {
                    BeanUtils.copyProperties(customActivityHundredAgentConfigEntity, customActivityHundredAgentConfigDto);
                    customActivityHundredAgentConfigDto.setShow(1);
                } else {
                    customActivityHundredAgentConfigDto.setShow(0);
                }
                return BaseResultDto.success(customActivityHundredAgentConfigDto);
            } catch (Exception e) {
                customActivityHundredAgentConfigDto.setShow(0);
                return BaseResultDto.success(customActivityHundredAgentConfigDto);
            }
        }
        return BaseResultDto.success(dto);
    }

    @PostMapping(value = "/custom/login")
    @FeignClientAnnotation
    public BaseResultDto activityLogin(InfoEntity infoEntity) throws Exception {
        // Login apply info is offered only to customers who have not yet joined; an existing
        // record gives activity_apply_exist_error.
        CustomActivityHundredAgentInfoDto dto = this.service.getInfo(infoEntity.getCustomInfo().getId());
        if (dto != null) {
            return BaseResultDto.error("activity_apply_exist_error");
        }
        List<CustomActivityHundredAgentApplyInfoDto> result  =service.activityLogin(infoEntity.getCustomInfo().getId());
        return BaseResultDto.success(result);
    }

    /**
     * 申请返佣
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @FeignClientAnnotation
    @PostMapping(value = "/custom/realization/apply")
    public BaseResultDto applyRealization(@RequestBody CustomActivityHundredAgentApplyEntity entity, InfoEntity infoEntity) throws Exception {
        // Realization requests are locked per customer under a prefixed key, e.g.
        // "CustomActivityHundredAgentController42" for id 42.
        String co = UUIDUtil.getUUID();
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        String key = "CustomActivityHundredAgentController" + infoEntity.getCustomInfo().getId().toString();
        if (!redisService.tryLock(key, co, 300000)) {
            throw ServiceException.exception("no_repeat_submit_error");
        }
        try {
            // The lock is released in finally whether applyRealization succeeds or throws.
            this.service.applyRealization(entity);
        } finally {
            this.redisService.unlock(key, co);
        }
        return BaseResultDto.success();
    }

    /**
     * 销售审批
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping(value = "/manager/sales/approve")
    @FeignClientAnnotation
    public BaseResultDto salesApprove(@RequestBody @Validated CustomActivityHundredApproveEntity entity) throws Exception {
        // Only PASSED_STATUS or REJECTED_STATUS is accepted; any other status returns not_permit
        // without calling the service.
        if (!Constants.PASSED_STATUS.equals(entity.getStatus()) && !Constants.REJECTED_STATUS.equals(entity.getStatus())) {
            return BaseResultDto.error("not_permit");
        }
        this.service.salesApprove(entity);
        return BaseResultDto.success();
    }

    /**
     * 已实现盈利审批
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping(value = "/manager/realization/approve")
    @FeignClientAnnotation
    public BaseResultDto realizationApprove(@RequestBody @Validated CustomActivityHundredAgentApproveEntity entity) throws Exception {
        // Same status gate as sales approval, applied before approveRealization.
        if (!Constants.PASSED_STATUS.equals(entity.getStatus()) && !Constants.REJECTED_STATUS.equals(entity.getStatus())) {
            return BaseResultDto.error("not_permit");
        }
        this.service.approveRealization(entity);
        return BaseResultDto.success();
    }

    @PostMapping(value = "/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated CustomActivityHundredAgentDeleteEntity entity) throws Exception {
        this.service.delete(entity);
        return BaseResultDto.success();
    }


    @PostMapping(value = "/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityHundredAgentDto> searcherList(@RequestBody @Validated CustomActivityHundredAgentSearchEntity entity, InfoEntity infoEntity) throws Exception {

        // Sale-prefix callers are limited to their own ib stamp; everyone else gets stamp null,
        // replacing any stamp from the body.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())){
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        }else {
            entity.setStamp(null);
        }

        ResultWithPagerDto<CustomActivityHundredAgentDto> resultWithPagerDto = this.service.pageList(entity);
        return resultWithPagerDto;
    }

    @PostMapping(value = "/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        CustomActivityHundredAgentDto customActivityHundredDto = this.service.searchSingle(entity.getId());
        return BaseResultDto.success(customActivityHundredDto);
    }

    /**
     * Uses the same stamp rule as the list endpoint but returns the full unpaged list from
     * getList.
     */
    @PostMapping(value = "/manager/export")
    @FeignClientAnnotation
    public BaseResultDto<List<CustomActivityHundredAgentDto>> export(@RequestBody @Validated CustomActivityHundredAgentSearchEntity entity, InfoEntity infoEntity) throws Exception {
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())){
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        }else {
            entity.setStamp(null);
        }

        List<CustomActivityHundredAgentDto> hundredDtoList = this.service.getList(entity);
        return BaseResultDto.success(hundredDtoList);
    }

    /**
     * Returns true if the customer has info in the percentage-give activity, which is checked
     * first, or in the hundred activity; a non-null result from either service counts as
     * participation.
     */
    private boolean isOtherActivity(InfoEntity infoEntity) throws ServiceException {
        CustomActivityPercentageGiveInfoDto customActivityPercentageGiveInfoDto = customActivityPercentageGiveService.getInfo(infoEntity.getCustomInfo().getId());
        if (customActivityPercentageGiveInfoDto != null) {
            return true;
        }
        CustomActivityHundredInfoDto customActivityHundredInfoDto = customActivityHundredService.getInfo(infoEntity.getCustomInfo().getId());
        if (customActivityHundredInfoDto != null){
            return true;
        }
        return false;
    }

    /**
     * Unlike the other endpoints it carries no FeignClientAnnotation and reads no InfoEntity.
     */
    @PostMapping(value = "/custom/ranking")
    public BaseResultWithPagerDto<List<CustomActivityHundredAgentRankingDto>> ranking(@RequestBody CustomActivityHundredAgentRankingListEntity entity) throws Exception {
        // Any client-supplied date is overwritten with the current date, stripped by getPureDate
        // and shifted by -1 through DateUtil.addDate, before the service computes the ranking.
        entity.setDate(DateUtil.addDate(DateUtil.getPureDate(new Date()), -1));
        return service.getRanking(entity);
    }


}
