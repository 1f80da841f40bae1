/*
 * Exposes HTTP POST endpoints for an elite-agent VIP activity, split into customer-facing /custom
 * paths and back-office /manager paths, each delegating to
 * CustomActivityHundredEliteAgentVipService. Customer endpoints take the caller's identity from
 * InfoEntity rather than from the request body. The two write endpoints wrap their service call in
 * a Redis lock keyed by customer, so a repeated submission is refused while the first is still
 * running. Eligibility combines isOtherActivity, which excludes customers already recorded in the
 * percentage-give or hundred activities, with the service's agent and country checks. Manager list
 * and export calls filter by stamp only for sales-prefixed callers.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityHundredEliteAgentVipService;
import com.crm.activity.service.CustomActivityHundredService;
import com.crm.activity.service.CustomActivityPercentageGiveService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.CustomActivityHundredInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentApplyInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentConfigDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentRankingDto;
import com.crm.rely.backend.core.dto.custom.activity.percentage.give.CustomActivityPercentageGiveInfoDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentApplyEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentRankingListEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentSearchEntity;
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

/**
 * 超级代理活动
 */
@RestController
@RequestMapping("/custom/activity/hundred/elite/agent/vip")
public class CustomActivityHundredEliteAgentVipController {

    /**
     * Main service for this activity. The percentage-give and hundred services below are used only
     * by isOtherActivity, and redisService only for the submit locks.
     */
    @Autowired
    private CustomActivityHundredEliteAgentVipService service;
    @Autowired
    private CustomActivityPercentageGiveService customActivityPercentageGiveService;
    @Autowired
    private CustomActivityHundredService customActivityHundredService;
    @Autowired
    private RedisService redisService;


    /**
     * Applies the calling customer to the activity. The order is lock, exclusivity check,
     * permission check by agent id and country, then applyActivity. Both refusals return
     * not_permit from inside the try, so the finally still releases the lock.
     */
    @PostMapping("/custom/apply/activity")
    @FeignClientAnnotation
    public BaseResultDto applyJoinActivity(@RequestBody @Validated CustomActivityHundredEliteAgentAddEntity entity,
                                           InfoEntity infoEntity) throws Exception {

        // The customer id is overwritten from the session info, so any id in the body is ignored.
        // The lock key below depends on it being set first.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        String co = UUIDUtil.getUUID();
        // The key is the customer id written twice, e.g. id 42 gives "4242", so two concurrent
        // applies by the same customer contend for one key.
        String key = entity.getCustomId().toString() + entity.getCustomId().toString();
        // The random token co identifies this holder, and the lease length passed is 5 * 60 * 1000
        // = 300000. If the key is already held, the request fails with no_repeat_submit_error
        // before any eligibility check runs.
        if(!redisService.tryLock(key, co, 5 * 60 * 1000)){
            throw ServiceException.exception("no_repeat_submit_error");
        }

        try {
            if (isOtherActivity(infoEntity)) {
                return BaseResultDto.error("not_permit");
            }

            if(!service.verifyIsPermit(infoEntity.getCustomInfo().getAgentId(), infoEntity.getCustomInfo().getCountry())){
                return BaseResultDto.error("not_permit");
            }

            service.applyActivity(entity);
        } finally {
            // The release passes the same token, pairing it with this acquisition. It runs even
            // when a check returns early or applyActivity throws.
            redisService.unlock(key,co);
        }

        return BaseResultDto.success();
    }


    /**
     * Returns the customer's existing activity record if there is one. Otherwise it returns a
     * config DTO whose show flag tells the client whether to display the activity.
     */
    @PostMapping("/custom/info")
    @FeignClientAnnotation
    public BaseResultDto info(InfoEntity infoEntity) throws Exception {

        CustomActivityHundredEliteAgentInfoDto dto = service.getInfo(infoEntity.getCustomInfo().getId());
        if (dto == null) {
            CustomActivityHundredEliteAgentConfigDto customActivityHundredEliteAgentConfigDto = new CustomActivityHundredEliteAgentConfigDto();
            // Any exception while deciding eligibility, including from getActivityConfig or its
            // fields, is caught and answered as show 0 rather than as an error.
            try {

                if (isOtherActivity(infoEntity)) {

                    customActivityHundredEliteAgentConfigDto.setShow(0);
                    return BaseResultDto.success(customActivityHundredEliteAgentConfigDto);
                }

                CustomActivityHundredEliteAgentConfigEntity customActivityHundredEliteAgentConfigEntity = service.getActivityConfig();

                // countrys is a comma-separated exclusion list: with "A,B", a customer whose
                // country is "B" gets show 0. A null or empty list excludes no country.
                if(!Strings.isNullOrEmpty(customActivityHundredEliteAgentConfigEntity.getCountrys())
                        && Arrays.asList(customActivityHundredEliteAgentConfigEntity.getCountrys().split(",")).contains(infoEntity.getCustomInfo().getCountry())){
                    customActivityHundredEliteAgentConfigDto.setShow(0);
                    return BaseResultDto.success(customActivityHundredEliteAgentConfigDto);
                }
                // Only agents listed in agentIds see the activity. Config properties are copied
                // into the DTO only on this path, so hidden responses carry just show 0.
                if (customActivityHundredEliteAgentConfigEntity.getAgentIds() != null && customActivityHundredEliteAgentConfigEntity.getAgentIds().contains(infoEntity.getCustomInfo().getAgentId())) {

                    BeanUtils.copyProperties(customActivityHundredEliteAgentConfigEntity, customActivityHundredEliteAgentConfigDto);
                    customActivityHundredEliteAgentConfigDto.setShow(1);
                } else {
                    customActivityHundredEliteAgentConfigDto.setShow(0);
                }

                return BaseResultDto.success(customActivityHundredEliteAgentConfigDto);
            } catch (Exception e) {
                customActivityHundredEliteAgentConfigDto.setShow(0);
                return BaseResultDto.success(customActivityHundredEliteAgentConfigDto);
            }
        }

        return BaseResultDto.success(dto);
    }


    /**
     * Refuses customers who already have an activity record with activity_apply_exist_error.
     * Otherwise it returns the list produced by service.activityLogin for the customer id.
     */
    @PostMapping("/custom/login")
    @FeignClientAnnotation
    public BaseResultDto activityLogin(InfoEntity infoEntity) throws Exception {

        CustomActivityHundredEliteAgentInfoDto dto = service.getInfo(infoEntity.getCustomInfo().getId());
        if (dto != null) {
            return BaseResultDto.error("activity_apply_exist_error");
        }

        List<CustomActivityHundredEliteAgentApplyInfoDto> result = service.activityLogin(infoEntity.getCustomInfo().getId());
        return BaseResultDto.success(result);
    }


    /**
     * Submits a realization request for the calling customer under a per-customer Redis lock. The
     * key is a fixed prefix plus the customer id, e.g. id 42 gives
     * "CustomActivityHundredEliteAgentController42". This differs from the join key, so a join and
     * a realization by the same customer do not block each other.
     */
    @FeignClientAnnotation
    @PostMapping("/custom/realization/apply")
    public BaseResultDto applyRealization(@RequestBody CustomActivityHundredEliteAgentApplyEntity entity,
                                          InfoEntity infoEntity) throws Exception {

        String co = UUIDUtil.getUUID();
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        String key = "CustomActivityHundredEliteAgentController" + infoEntity.getCustomInfo().getId().toString();
        if(!redisService.tryLock(key, co, 5 * 60 * 1000)){
            throw ServiceException.exception("no_repeat_submit_error");
        }
        try {
            service.applyRealization(entity);
        } finally {
            redisService.unlock(key,co);
        }


        return BaseResultDto.success();
    }


    /**
     * Only PASSED_STATUS or REJECTED_STATUS are accepted. Any other status, including null,
     * returns not_permit without calling the service, because equals is called on the constant.
     */
    @PostMapping("/manager/sales/approve")
    @FeignClientAnnotation
    public BaseResultDto salesApprove(@RequestBody @Validated CustomActivityHundredApproveEntity entity) throws Exception {

        if (!(Constants.PASSED_STATUS.equals(entity.getStatus()) || Constants.REJECTED_STATUS.equals(entity.getStatus()))) {
            return BaseResultDto.error("not_permit");
        }

        service.salesApprove(entity);

        return BaseResultDto.success();
    }


    /**
     * Applies the same status gate as salesApprove to realization requests before
     * approveRealization runs.
     */
    @PostMapping("/manager/realization/approve")
    @FeignClientAnnotation
    public BaseResultDto realizationApprove(@RequestBody @Validated CustomActivityHundredEliteAgentApproveEntity entity) throws Exception {

        if (!(Constants.PASSED_STATUS.equals(entity.getStatus()) || Constants.REJECTED_STATUS.equals(entity.getStatus()))) {
            return BaseResultDto.error("not_permit");
        }

        service.approveRealization(entity);

        return BaseResultDto.success();
    }


    /**
     * Passes the validated delete entity straight to the service and answers success once it
     * returns.
     */
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated CustomActivityHundredEliteAgentDeleteEntity entity) throws Exception {
        service.delete(entity);

        return BaseResultDto.success();
    }


    /**
     * Pages records for the back office. Sales-prefixed callers are limited to their own stamp
     * taken from ibInfo.
     */
    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityHundredEliteAgentDto> searcherList(@RequestBody @Validated CustomActivityHundredEliteAgentSearchEntity entity,
                                                                               InfoEntity infoEntity) throws Exception {

        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }

        ResultWithPagerDto<CustomActivityHundredEliteAgentDto> resultWithPagerDto = service.pageList(entity);
        return resultWithPagerDto;
    }


    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {

        CustomActivityHundredEliteAgentDto customActivityHundredDto = service.searchSingle(entity.getId());
        return BaseResultDto.success(customActivityHundredDto);
    }


    /**
     * Returns the full unpaged list for the same filters as searcherList, using the same stamp
     * rule.
     */
    @PostMapping("/manager/export")
    @FeignClientAnnotation
    public BaseResultDto<List<CustomActivityHundredEliteAgentDto>> export(@RequestBody @Validated CustomActivityHundredEliteAgentSearchEntity entity,
                                                                          InfoEntity infoEntity) throws Exception {

        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        List<CustomActivityHundredEliteAgentDto> hundredDtoList = service.getList(entity);
        return BaseResultDto.success(hundredDtoList);
    }

    /**
     * True when the customer already has a record in the percentage-give activity or the hundred
     * activity, which makes them ineligible here. The hundred lookup is skipped once the first
     * record is found.
     */
    private boolean isOtherActivity(InfoEntity infoEntity) throws ServiceException {
        CustomActivityPercentageGiveInfoDto customActivityPercentageGiveInfoDto = customActivityPercentageGiveService.getInfo(infoEntity.getCustomInfo().getId());
        if (customActivityPercentageGiveInfoDto != null) {

            return true;
        }

        CustomActivityHundredInfoDto customActivityHundredInfoDto = customActivityHundredService.getInfo(infoEntity.getCustomInfo().getId());
        if (customActivityHundredInfoDto != null) {

            return true;
        }


        return false;
    }


    /**
     * Ranking query that takes no caller info. The date in the body is always replaced by the
     * current date, normalized with getPureDate and shifted by -1 through DateUtil.addDate, so
     * clients cannot choose another day.
     */
    @PostMapping("/custom/ranking")
    public BaseResultWithPagerDto<List<CustomActivityHundredEliteAgentRankingDto>> ranking(@RequestBody CustomActivityHundredEliteAgentRankingListEntity entity) throws Exception {

        entity.setDate(DateUtil.addDate(DateUtil.getPureDate(new Date()), -1));
        return service.getRanking(entity);
    }
}
