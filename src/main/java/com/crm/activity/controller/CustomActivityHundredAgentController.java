/*
 * Serves the agent hundred activity: customers join, view either their participation or the offer,
 * fetch apply info via activityLogin and apply for realization, while managers approve, delete,
 * search and export, and a ranking endpoint returns service results. Joining and realization run
 * under per-customer Redis locks, each taken with a random owner value and released in a finally
 * block with that same value, so a concurrent second submit fails with no_repeat_submit_error.
 * isOtherActivity ties this activity to the percentage-give and hundred services: a customer with
 * info in either cannot join and gets a hidden offer. Business rules live in
 * CustomActivityHundredAgentService; these handlers gate, reshape and delegate.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityHundredAgentService;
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
@RequestMapping("/custom/activity/hundred/agent")
public class CustomActivityHundredAgentController {

    @Autowired
    private CustomActivityHundredAgentService service;

    @Autowired
    private CustomActivityPercentageGiveService customActivityPercentageGiveService;

    @Autowired
    private CustomActivityHundredService customActivityHundredService;

    /**
     * Provides the per-customer submit locks used by applyJoinActivity and applyRealization.
     */
    @Autowired
    private RedisService redisService;

    /**
     * Order matters: the customer id is set first because the lock key is built from it. The key
     * is that id written twice, e.g. id 42 gives "4242". Early returns inside the try still
     * release the lock through finally.
     */
    @PostMapping("/custom/apply/activity")
    @FeignClientAnnotation
    public BaseResultDto applyJoinActivity(@RequestBody @Validated CustomActivityHundredAgentAddEntity entity, InfoEntity infoEntity) throws Exception {

        entity.setCustomId(infoEntity.getCustomInfo().getId());

        String co = UUIDUtil.getUUID();
        String key = entity.getCustomId().toString() + entity.getCustomId().toString();
        // When tryLock fails the request is rejected by throwing rather than with an error result,
        // and the finally below is never reached, so another owner's lock is left alone.
        if (!redisService.tryLock(key, co, 300000)) {
            throw ServiceException.exception("no_repeat_submit_error");
        }

        try {

            // The other-activity check runs before the agent and country permission check; either
            // failure returns not_permit without applying.
            if (isOtherActivity(infoEntity)) {
                return BaseResultDto.error("not_permit");
            }

            if (!service.verifyIsPermit(infoEntity.getCustomInfo().getAgentId(), infoEntity.getCustomInfo().getCountry())) {
                return BaseResultDto.error("not_permit");
            }

            service.applyActivity(entity);

        } finally {
            redisService.unlock(key, co);
        }

        return BaseResultDto.success();
    }

    /**
     * With no participation record, builds an offer view. Its show flag is 1 only when the caller
     * is in no other activity, the caller's country is not in the config's country list and the
     * config agent id equals the caller's agent id; only then are the config's properties copied
     * in. In every other case only show 0 is returned.
     */
    @PostMapping("/custom/info")
    @FeignClientAnnotation
    public BaseResultDto info(InfoEntity infoEntity) throws Exception {

        CustomActivityHundredAgentInfoDto dto = service.getInfo(infoEntity.getCustomInfo().getId());
        if (dto == null) {
            CustomActivityHundredAgentConfigDto customActivityHundredAgentConfigDto = new CustomActivityHundredAgentConfigDto();
            try {

                if (isOtherActivity(infoEntity)) {
                    customActivityHundredAgentConfigDto.setShow(0);
                    return BaseResultDto.success(customActivityHundredAgentConfigDto);
                }

                CustomActivityHundredAgentConfigEntity customActivityHundredAgentConfigEntity = service.getActivityConfig();

                // countrys is a comma-separated list matched exactly against the country: "CN,US"
                // hides the offer for "US", but "CN, US" splits into " US" and does not.
                if (!Strings.isNullOrEmpty(customActivityHundredAgentConfigEntity.getCountrys())
                        && Arrays.asList(customActivityHundredAgentConfigEntity.getCountrys().split(",")).contains(infoEntity.getCustomInfo().getCountry())) {

                    customActivityHundredAgentConfigDto.setShow(0);
                    return BaseResultDto.success(customActivityHundredAgentConfigDto);
                }

                if (customActivityHundredAgentConfigEntity.getAgentId() != null
                        && customActivityHundredAgentConfigEntity.getAgentId().equals(infoEntity.getCustomInfo().getAgentId())) {

                    BeanUtils.copyProperties(customActivityHundredAgentConfigEntity, customActivityHundredAgentConfigDto);
                    customActivityHundredAgentConfigDto.setShow(1);
                } else {
                    customActivityHundredAgentConfigDto.setShow(0);
                }
                return BaseResultDto.success(customActivityHundredAgentConfigDto);
            } catch (Exception e) {
                // Any exception in the lookups, for example a null config from getActivityConfig,
                // is swallowed and answered as a hidden offer rather than an error.
                customActivityHundredAgentConfigDto.setShow(0);
                return BaseResultDto.success(customActivityHundredAgentConfigDto);
            }

        }

        return BaseResultDto.success(dto);
    }

    /**
     * Serves only customers without a participation record; an existing one yields
     * activity_apply_exist_error.
     */
    @PostMapping("/custom/login")
    @FeignClientAnnotation
    public BaseResultDto activityLogin(InfoEntity infoEntity) throws Exception {

        CustomActivityHundredAgentInfoDto dto = service.getInfo(infoEntity.getCustomInfo().getId());

        if (dto != null) {
            return BaseResultDto.error("activity_apply_exist_error");
        }

        List<CustomActivityHundredAgentApplyInfoDto> result = service.activityLogin(infoEntity.getCustomInfo().getId());

        return BaseResultDto.success(result);
    }


    @FeignClientAnnotation
    @PostMapping("/custom/realization/apply")
    public BaseResultDto applyRealization(@RequestBody CustomActivityHundredAgentApplyEntity entity, InfoEntity infoEntity) throws Exception {

        entity.setCustomId(infoEntity.getCustomInfo().getId());

        String co = UUIDUtil.getUUID();
        String key = "CustomActivityHundredAgentController" + infoEntity.getCustomInfo().getId().toString();
        if (!redisService.tryLock(key, co, 300000)) {
            throw ServiceException.exception("no_repeat_submit_error");
        }

        try {

            service.applyRealization(entity);

        } finally {
            redisService.unlock(key, co);
        }

        return BaseResultDto.success();
    }


    /**
     * Only PASSED_STATUS or REJECTED_STATUS reach salesApprove; anything else, null included,
     * returns not_permit.
     */
    @PostMapping("/manager/sales/approve")
    @FeignClientAnnotation
    public BaseResultDto salesApprove(@RequestBody @Validated CustomActivityHundredApproveEntity entity) throws Exception {

        if (!(Constants.PASSED_STATUS.equals(entity.getStatus())
                || Constants.REJECTED_STATUS.equals(entity.getStatus()))) {

            return BaseResultDto.error("not_permit");
        }

        service.salesApprove(entity);
        return BaseResultDto.success();
    }


    /**
     * Same status gate as salesApprove, applied before approveRealization.
     */
    @PostMapping("/manager/realization/approve")
    @FeignClientAnnotation
    public BaseResultDto realizationApprove(@RequestBody @Validated CustomActivityHundredAgentApproveEntity entity) throws Exception {

        if (!(Constants.PASSED_STATUS.equals(entity.getStatus()) || Constants.REJECTED_STATUS.equals(entity.getStatus()))) {
            return BaseResultDto.error("not_permit");
        }
        service.approveRealization(entity);
        return BaseResultDto.success();
    }


    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated CustomActivityHundredAgentDeleteEntity entity) throws Exception {
        service.delete(entity);
        return BaseResultDto.success();
    }

    /**
     * Sales-prefixed callers are restricted to their IB stamp; other prefixes have the stamp
     * cleared, so a stamp supplied in the body never filters.
     */
    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityHundredAgentDto> searcherList(@RequestBody @Validated CustomActivityHundredAgentSearchEntity entity, InfoEntity infoEntity)
            throws Exception {

        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }

        ResultWithPagerDto<CustomActivityHundredAgentDto> resultWithPagerDto = service.pageList(entity);
        return resultWithPagerDto;
    }

    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        CustomActivityHundredAgentDto customActivityHundredDto = service.searchSingle(entity.getId());
        return BaseResultDto.success(customActivityHundredDto);
    }

    /**
     * Same stamp rule as searcherList, but returns getList's result in a success wrapper instead
     * of a pager.
     */
    @PostMapping("/manager/export")
    @FeignClientAnnotation
    public BaseResultDto<List<CustomActivityHundredAgentDto>> export(@RequestBody @Validated CustomActivityHundredAgentSearchEntity entity, InfoEntity infoEntity)
            throws Exception {

        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        List<CustomActivityHundredAgentDto> hundredDtoList = service.getList(entity);
        return BaseResultDto.success(hundredDtoList);
    }

    /**
     * True when either service returns non-null info for the customer. Percentage-give is queried
     * first and short-circuits, so the hundred service is only queried when that returns null.
     */
    private boolean isOtherActivity(InfoEntity infoEntity) throws ServiceException {

        CustomActivityPercentageGiveInfoDto customActivityPercentageGiveInfoDto = customActivityPercentageGiveService.getInfo(infoEntity.getCustomInfo().getId());
        if (customActivityPercentageGiveInfoDto != null) {
            return true;
        }
        // 查询用户是否参加百倍活动
        CustomActivityHundredInfoDto customActivityHundredInfoDto = customActivityHundredService.getInfo(infoEntity.getCustomInfo().getId());
        if (customActivityHundredInfoDto != null) {
            return true;
        }
        return false;
    }


    @PostMapping("/custom/ranking")
    public BaseResultWithPagerDto<List<CustomActivityHundredAgentRankingDto>> ranking(
            @RequestBody CustomActivityHundredAgentRankingListEntity entity) throws Exception {
        entity.setDate(DateUtil.addDate(DateUtil.getPureDate(new Date()),-1));
        return service.getRanking(entity);
    }
}
