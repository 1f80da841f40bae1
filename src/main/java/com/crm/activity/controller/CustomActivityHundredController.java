/*
 * Serves the hundred-activity endpoints. Customer calls register, view status, list login records
 * and request a transform or realization. Manager calls approve, delete, search, comment on and
 * export records. Each handler takes the customer id from the caller's InfoEntity or from the
 * request body, then hands the work to CustomActivityHundredService or the comment service. The
 * three customer write calls share one pattern: take a Redis lock keyed on the customer id with a
 * fresh UUID token, run the service call, and release the lock in finally. Registration and the
 * eligibility view both refuse customers who hold a percentage-give or hundred-agent record, as
 * checked by isOtherActivity.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityHundredAgentService;
import com.crm.activity.service.CustomActivityHundredCommentService;
import com.crm.activity.service.CustomActivityHundredService;
import com.crm.activity.service.CustomActivityPercentageGiveService;
import com.crm.activity.service.CustomActivityTagService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.CustomActivityHundredApplyInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.CustomActivityHundredDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.CustomActivityHundredInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.agent.CustomActivityHundredAgentInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.comment.CustomActivityHundredCommentDto;
import com.crm.rely.backend.core.dto.custom.activity.percentage.give.CustomActivityPercentageGiveInfoDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredApplyEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.comment.CustomActivityHundredCommentAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.comment.CustomActivityHundredCommentSearchEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.UUIDUtil;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/custom/activity/hundred")
public class CustomActivityHundredController{

    /**
     * Main service for hundred-activity records; a null from getInfo is read throughout this
     * controller as "the customer has not registered yet".
     */
    @Autowired
    private CustomActivityHundredService service;

    @Autowired
    private CustomActivityHundredCommentService customActivityHundredCommentService;

    /**
     * Used only by isOtherActivity, together with the agent service below, to detect a record in a
     * competing activity.
     */
    @Autowired
    private CustomActivityPercentageGiveService customActivityPercentageGiveService;

    @Autowired
    private CustomActivityHundredAgentService customActivityHundredAgentService;

    /**
     * Supplies the tryLock/unlock pair that blocks concurrent write submissions by the same
     * customer.
     */
    @Autowired
    private RedisService redisService;

    /**
     * Answers whether a customer carries the CUSTOM_ACTIVITY_HUNDRED tag, which gates both
     * registration and the eligibility flag returned by info.
     */
    @Autowired
    private CustomActivityTagService customActivityTagService;
    /**
     * 登记记录
     * @param entity
     * @return
     */
    @PostMapping(value = "/custom/apply/activity")
    @FeignClientAnnotation
    public BaseResultDto applyJoinActivity(@RequestBody @Validated CustomActivityHundredAddEntity entity,
                                                                          InfoEntity infoEntity) throws Exception {
        // The customer id always comes from the caller's info and overwrites any value in the
        // body, so a caller can only register themselves.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        String co = UUIDUtil.getUUID();
        // The lock key is the customer id written twice, so id 42 gives "4242". applyTransform and
        // applyRealization build the same key, so all three calls share one lock per customer.
        String key = entity.getCustomId().toString() + entity.getCustomId().toString();
        // A key that is already held makes tryLock fail, which turns a second concurrent submit
        // into a no_repeat_submit_error exception; the hold value passed is 5 * 60 * 1000 =
        // 300000.
        if (!redisService.tryLock(key, co, 5 * 60 * 1000)) {
            throw ServiceException.exception("no_repeat_submit_error");
        }
        // The permission checks run inside the try so that their early not_permit returns still
        // pass through finally and release the lock.
        try {
            // Customers without the hundred-activity tag are refused before anything is saved.
            if (!customActivityTagService.existsByActivityCode("CUSTOM_ACTIVITY_HUNDRED", entity.getCustomId())) {
                return BaseResultDto.error("not_permit");
            }
            // A customer already in the percentage-give or hundred-agent activity cannot join this
            // one.
            if (isOtherActivity(infoEntity)) {
                return BaseResultDto.error("not_permit");
            }
            service.applyActivity(entity);
        }finally {
            // Unlock passes the same token co that was used to acquire, tying the release to this
            // request's hold.
            redisService.unlock(key, co);
        }
        return BaseResultDto.success();
    }

    /**
     * 申请详情
     * @return
     */
    @PostMapping(value = "/custom/info")
    @FeignClientAnnotation
    public BaseResultDto info(InfoEntity infoEntity) throws Exception {
        // A non-null dto means the customer has already registered, and the dto is returned as the
        // data.
        CustomActivityHundredInfoDto dto = service.getInfo(infoEntity.getCustomInfo().getId());
        // With no record, the data becomes a boolean eligibility flag instead of a dto: false
        // outside CN, false when the customer is in another activity, and otherwise whether the
        // tag exists.
        if (dto == null) {
            try {
                if (!CountryUtil.isCN(infoEntity.getCustomInfo().getCountry())) {
                    return BaseResultDto.success(false);
                }
                if (isOtherActivity(infoEntity)) {
                    return BaseResultDto.success(false);
                }
                return BaseResultDto.success(customActivityTagService.existsByActivityCode("CUSTOM_ACTIVITY_HUNDRED",
                        infoEntity.getCustomInfo().getId()));
            }catch (Exception e) {
                return BaseResultDto.success(false);
            }
        }
        return BaseResultDto.success(dto);
    }

    /**
     * 活动登入记录
     * @return
     */
    @PostMapping(value = "/custom/login")
    @FeignClientAnnotation
    public BaseResultDto activityLogin(InfoEntity infoEntity) throws Exception {
        // This endpoint only serves customers who have not registered; an existing record gives
        // activity_apply_exist_error.
        CustomActivityHundredInfoDto dto = service.getInfo(infoEntity.getCustomInfo().getId());
        if (dto != null) {
            return BaseResultDto.error("activity_apply_exist_error");
        }
        List<CustomActivityHundredApplyInfoDto> result = service.activityLogin(infoEntity.getCustomInfo().getId());
        return BaseResultDto.success(result);
    }

    /**
     * 申请转化
     * @param infoEntity
     * @return
     * @throws Exception
     */
    @FeignClientAnnotation
    @PostMapping(value = "/custom/transform/apply")
    public BaseResultDto applyTransform(InfoEntity infoEntity) throws Exception {
        // Follows the same lock-per-customer pattern as registration. No body is read; the entity
        // is built only from the caller's id.
        String co = UUIDUtil.getUUID();
        CustomActivityHundredApplyEntity entity = new CustomActivityHundredApplyEntity();
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        String key = entity.getCustomId().toString() + entity.getCustomId().toString();
        if (!redisService.tryLock(key, co, 5 * 60 * 1000)) {
            throw ServiceException.exception("no_repeat_submit_error");
        }
        try {
            service.applyTransform(entity);
        }finally {
            redisService.unlock(key, co);
        }
        return BaseResultDto.success();
    }

    /**
     * 申请兑现
     * @param infoEntity
     * @return
     * @throws Exception
     */
    @FeignClientAnnotation
    @PostMapping(value = "/custom/realization/apply")
    public BaseResultDto applyRealization(InfoEntity infoEntity) throws Exception {
        // Mirrors applyTransform but calls applyRealization. Because the key is the same, a
        // transform and a realization for one customer cannot run at once.
        String co = UUIDUtil.getUUID();
        CustomActivityHundredApplyEntity entity = new CustomActivityHundredApplyEntity();
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        String key = entity.getCustomId().toString() + entity.getCustomId().toString();
        if (!redisService.tryLock(key, co, 5 * 60 * 1000)) {
            throw ServiceException.exception("no_repeat_submit_error");
        }
        try {
            service.applyRealization(entity);
        }finally {
            redisService.unlock(key, co);
        }
        return BaseResultDto.success();
    }

    /**
     * 销售领导审核
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping(value = "/manager/sales/approve")
    @FeignClientAnnotation
    public BaseResultDto salesApprove(@RequestBody @Validated CustomActivityHundredApproveEntity entity)
            throws Exception {
        // Only the two terminal statuses are accepted. Any other value, including null, is refused
        // with not_permit before the service is called.
        if (!Constants.PASSED_STATUS.equals(entity.getStatus()) && !Constants.REJECTED_STATUS.equals(entity.getStatus())) {
            return BaseResultDto.error("not_permit");
        }
        service.salesApprove(entity);
        return BaseResultDto.success();
    }

    /**
     * 转化金额审核
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping(value = "/manager/transform/approve")
    @FeignClientAnnotation
    public BaseResultDto transformApprove(@RequestBody @Validated CustomActivityHundredApproveEntity entity)
            throws Exception {
        // Same status gate as salesApprove, here in front of the transform amount approval.
        if (!Constants.PASSED_STATUS.equals(entity.getStatus()) && !Constants.REJECTED_STATUS.equals(entity.getStatus())) {
            return BaseResultDto.error("not_permit");
        }
        service.transformApprove(entity);
        return BaseResultDto.success();
    }

    /**
     * 删除
     * @param entity
     * @return
     */
    @PostMapping(value = "/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated CustomActivityHundredDeleteEntity entity)
            throws Exception {
        service.delete(entity);
        return BaseResultDto.success();
    }

    /**
     * 申请列表
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping(value = "/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityHundredDto> searcherList(@RequestBody @Validated CustomActivityHundredSearchEntity entity,
                                                                     InfoEntity infoEntity) throws Exception {
        // Sales callers are limited to their own stamp, taken from ibInfo. For any other prefix
        // the stamp is cleared, so a stamp sent in the body is never used as is.
        if(PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())){
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        }else{
            entity.setStamp(null);
        }
        // The pager result is returned directly rather than wrapped in BaseResultDto.
        ResultWithPagerDto<CustomActivityHundredDto> resultWithPagerDto = service.pageList(entity);
        return resultWithPagerDto;
    }

    @PostMapping(value = "/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Looks up one record by the id from the body and wraps the dto as the success data.
        CustomActivityHundredDto customActivityHundredDto = service.searchSingle(entity.getId());
        return BaseResultDto.success(customActivityHundredDto);
    }

    @PostMapping(value = "/manager/comment")
    @FeignClientAnnotation
    public BaseResultDto addComment(@RequestBody @Validated CustomActivityHundredCommentAddEntity entity) throws ServiceException {
        // Adds a manager comment through the separate comment service.
        customActivityHundredCommentService.add(entity);
        return BaseResultDto.success();
    }

    @PostMapping(value = "/manager/search/list/comment")
    @FeignClientAnnotation
    public BaseResultDto searchComment(@RequestBody @Validated CustomActivityHundredCommentSearchEntity entity) throws ServiceException {
        // Returns the matching comments as a plain list with no pager.
        List<CustomActivityHundredCommentDto> dtos = customActivityHundredCommentService.selectList(entity);
        return BaseResultDto.success(dtos);
    }

    @PostMapping(value = "/manager/export")
    @FeignClientAnnotation
    public BaseResultDto<List<CustomActivityHundredDto>> export(@RequestBody @Validated CustomActivityHundredSearchEntity entity,
                                                                        InfoEntity infoEntity) throws Exception {
        // Uses the same stamp rule as searcherList, but getList returns all matching rows without
        // paging, for export.
        if(PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())){
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        }else{
            entity.setStamp(null);
        }
        List<CustomActivityHundredDto> hundredDtoList = service.getList(entity);
        return BaseResultDto.success(hundredDtoList);
    }

    /**
     * 是否有其他活动
     * @param infoEntity
     * @return
     * @throws ServiceException
     */
    private boolean isOtherActivity(InfoEntity infoEntity) throws ServiceException {
        // Checks percentage-give first and hundred-agent second, returning true on the first
        // record found; it returns false only when the customer has neither.
        CustomActivityPercentageGiveInfoDto customActivityPercentageGiveInfoDto =
                customActivityPercentageGiveService.getInfo(infoEntity.getCustomInfo().getId());
        if (customActivityPercentageGiveInfoDto != null) {
            return true;
        }
        CustomActivityHundredAgentInfoDto customActivityHundredAgentInfoDto =
                customActivityHundredAgentService.getInfo(infoEntity.getCustomInfo().getId());
        if (customActivityHundredAgentInfoDto != null) {
            return true;
        }
        return false;
    }
}
