/*
 * Runs the no-worries activity for customers and managers. Customers check eligibility, list login
 * options, apply to join and later apply for realization. Managers approve or reject realizations,
 * and delete, cancel, list, view and export applications. Customer identity comes from InfoEntity
 * rather than the request body. Eligibility is decided by service.verify, the config's
 * excluded-country list and the application window. Both customer write endpoints lock a key built
 * the same way from the customer id, so a join request and a realization request from one customer
 * cannot run at once.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityNoWorriesService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.no.worries.CustomActivityNoWorriesApplyInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.no.worries.CustomActivityNoWorriesDto;
import com.crm.rely.backend.core.dto.custom.activity.no.worries.CustomActivityNoWorriesInfoDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesApplyEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesSearchEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.UUIDUtil;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/custom/activity/no/worries")
public class CustomActivityNoWorriesController {

    private static final Logger log = LoggerFactory.getLogger(CustomActivityNoWorriesController.class);

    @Autowired
    private CustomActivityNoWorriesService service;

    /**
     * Provides tryLock and unlock for the two customer write endpoints.
     */
    @Autowired
    private RedisService redisService;

    /**
     * @param entity
     * @return: BaseResultDto
     * @tag apply
     */
    @PostMapping("/custom/apply/activity")
    @FeignClientAnnotation
    public BaseResultDto applyJoinActivity(@RequestBody @Validated CustomActivityNoWorriesAddEntity entity,
                                           InfoEntity infoEntity) throws Exception {
        // The customer id in the body is overwritten with the caller's own id from InfoEntity
        // before it is used for the lock or saved.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        String co = UUIDUtil.getUUID();
        // The key is the customer id written twice in a row, e.g. id 42 gives "4242".
        // applyRealization builds the same key, so the two endpoints exclude each other for one
        // customer.
        String key = entity.getCustomId().toString() + entity.getCustomId().toString();
        // A second request made while the lock is held fails with no_repeat_submit_error.
        if (!redisService.tryLock(key, co, 300000)) {
            throw ServiceException.exception("no_repeat_submit_error");
        }
        try {
            // Eligibility is checked inside the try, so the not_permit early return still passes
            // through finally and releases the lock.
            if (!service.verify(infoEntity.getCustomInfo().getId(), infoEntity.getCustomInfo().getAgentId())) {
                return BaseResultDto.error("not_permit");
            }
            service.applyActivity(entity);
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
        // info answers in two shapes. A customer who already has an application gets its stored
        // details; anyone else gets a plain true or false saying whether they may apply.
        CustomActivityNoWorriesInfoDto dto = service.getInfo(infoEntity.getCustomInfo().getId());
        if (dto == null) {
            try {
                // A customer who fails verify gets false.
                if (!service.verify(infoEntity.getCustomInfo().getId(), infoEntity.getCustomInfo().getAgentId())) {
                    return BaseResultDto.success(false);
                }
                // Countries listed in the config, separated by commas, are excluded. With "AA,BB",
                // a customer whose country is exactly "BB" gets false. The split does not trim
                // spaces, and a null or empty list excludes no one.
                CustomActivityNoWorriesConfigEntity customActivityNoWorriesConfigEntity = service.getActivityConfig();
                //地区限制
                if (!Strings.isNullOrEmpty(customActivityNoWorriesConfigEntity.getCountrys()) && Arrays.asList(customActivityNoWorriesConfigEntity.getCountrys().split(",")).contains(infoEntity.getCustomInfo().getCountry())) {
                    log.info("country is contains");
                    return BaseResultDto.success(false);
                }
                Date time = new Date();
                // Outside the inclusive application window, the exception thrown here is caught by
                // the catch below, so the caller sees false rather than an error.
                if (time.getTime() < customActivityNoWorriesConfigEntity.getApplicationStartTime().getTime() ||
                        time.getTime() > customActivityNoWorriesConfigEntity.getApplicationEndTime().getTime()) {
                    log.info("activity_end_time");
                    throw ServiceException.exception("activity_end_time");
                }
                return BaseResultDto.success(true);
            } catch (Exception e) {
                return BaseResultDto.success(false);
            }

        }
        // Reached only when an application already exists; the caller gets its details.
        return BaseResultDto.success(dto);
    }


    /**
     * @param infoEntity
     * @return: BaseResultDto
     * @tag custom-login
     */
    @PostMapping("/custom/login")
    @FeignClientAnnotation
    public BaseResultDto activityLogin(InfoEntity infoEntity) throws Exception {
        // Login options are offered only before the customer has applied; an existing application
        // returns activity_apply_exist_error.
        CustomActivityNoWorriesInfoDto dto = service.getInfo(infoEntity.getCustomInfo().getId());
        if (dto != null) {
            return BaseResultDto.error("activity_apply_exist_error");
        }
        // Otherwise the caller gets the service's list of apply-info entries for this customer.
        List<CustomActivityNoWorriesApplyInfoDto> result = service.activityLogin(infoEntity.getCustomInfo().getId());
        return BaseResultDto.success(result);
    }


    /**
     * @param infoEntity
     * @return: BaseResultDto
     * @tag realization-apply
     */
    @FeignClientAnnotation
    @PostMapping("/custom/realization/apply")
    public BaseResultDto applyRealization(InfoEntity infoEntity) throws Exception {
        String co = UUIDUtil.getUUID();
        CustomActivityNoWorriesApplyEntity entity = new CustomActivityNoWorriesApplyEntity();
        // The realization request carries nothing but the caller's customer id, so nothing from
        // the request body plays a part.
        entity.setCustomId(infoEntity.getCustomInfo().getId());

        // This is the same doubled-id key as in applyJoinActivity, so a join request and a
        // realization request from one customer block each other.
        String key = entity.getCustomId().toString() + entity.getCustomId().toString();
        if (!redisService.tryLock(key, co, 300000)) {
            throw ServiceException.exception("no_repeat_submit_error");
        }
        try {
            // The lock is released in finally whether applyRealization returns or throws.
            service.applyRealization(entity);
        } finally {
            redisService.unlock(key, co);
        }
        return BaseResultDto.success();
    }


    /**
     * @param entity
     * @return: BaseResultDto
     * @tag realization-approve
     */

    @PostMapping("/manager/realization/approve")
    @FeignClientAnnotation
    public BaseResultDto realizationApprove(@RequestBody @Validated CustomActivityNoWorriesApproveEntity entity) throws Exception {
        // Only PASSED_STATUS and REJECTED_STATUS reach the service. Any other status returns
        // not_permit, and so does null, because equals on the constant is false for null.
        if((!Constants.PASSED_STATUS.equals(entity.getStatus())) && (!Constants.REJECTED_STATUS.equals(entity.getStatus()))){
            return BaseResultDto.error("not_permit");
        }
        service.realizationApprove(entity);
        return BaseResultDto.success();
    }


    /**
     * @param entity
     * @return: BaseResultDto
     * @tag delete
     */

    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated CustomActivityNoWorriesDeleteEntity entity) throws Exception {

        // Deletion is left to the service.
        service.delete(entity);
        return BaseResultDto.success();
    }


    /**
     * @param entity
     * @return: BaseResultDto
     * @tag search-list
     */

    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityNoWorriesDto> searcherList(
            @RequestBody @Validated CustomActivityNoWorriesSearchEntity entity,
            InfoEntity infoEntity) throws Exception {

        // Sales-prefixed callers are limited to their own stamp. All other callers have stamp
        // reset to null, which discards any stamp in the body.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        ResultWithPagerDto<CustomActivityNoWorriesDto> resultWithPagerDto = service.pageList(entity);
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
        CustomActivityNoWorriesDto customActivityNoWorriesDto = service.searchSingle(entity.getId());
        return BaseResultDto.success(customActivityNoWorriesDto);
    }



    /**
     * @param entity
     * @return: BaseResultDto
     * @tag cancel
     */

    @PostMapping("/manager/cancel")
    @FeignClientAnnotation
    public BaseResultDto cancel(@RequestBody @Validated SingleLongEntity entity) throws Exception {

        // Cancels the application with the given id.
        service.cancel(entity.getId());
        return BaseResultDto.success();
    }

    /**
     * @param entity
     * @return: BaseResultDto
     * @tag export
     */
    @PostMapping("/manager/export")
    @FeignClientAnnotation
    public BaseResultDto<List<CustomActivityNoWorriesDto>> export(@RequestBody @Validated CustomActivityNoWorriesSearchEntity entity, InfoEntity infoEntity) throws Exception {

        // Export applies the same stamp rule as the list search, so a sales caller exports only
        // what they could list.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        // getList returns the whole matching list in one success result rather than a paged one.
        List<CustomActivityNoWorriesDto> hundredDtoList = service.getList(entity);
        return BaseResultDto.success(hundredDtoList);
    }

}
