/*
 * Serves the percentage-give activity. It offers a deposit-amount store call, customer calls to
 * view eligibility or status and request a transfer, and manager calls to approve, delete and
 * search. Storing and the eligibility view both stop after a fixed cutoff time. Both also refuse
 * customers who already hold a hundred or hundred-agent record, mirroring the check in the hundred
 * controller, so each activity refuses customers already in the other. Storing is guarded by a
 * Redis lock with a UUID token that is released in finally.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityHundredAgentService;
import com.crm.activity.service.CustomActivityHundredService;
import com.crm.activity.service.CustomActivityPercentageGiveService;
import com.crm.activity.service.FinanceDepositFeignService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.CustomActivityHundredInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.agent.CustomActivityHundredAgentInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.percentage.give.CustomActivityPercentageGiveDto;
import com.crm.rely.backend.core.dto.custom.activity.percentage.give.CustomActivityPercentageGiveInfoDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveApplyEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveInfoEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveSearchEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.DateUtil;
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
@RequestMapping("/custom/activity/percentage/give")
public class CustomActivityPercentageGiveController {

    private static final Logger log = Logger.getLogger(CustomActivityPercentageGiveController.class);
    @Autowired
    private CustomActivityPercentageGiveService service;

    @Autowired
    private CustomActivityHundredService customActivityHundredService;

    @Autowired
    private CustomActivityHundredAgentService customActivityHundredAgentService;

    /**
     * Reports, through getSuccessBooleanByActivity, a flag that the eligibility view treats as
     * disqualifying when it is true.
     */
    @Autowired
    private FinanceDepositFeignService financeDepositFeignService;


    @Autowired
    private RedisService redisService;


    /**
     * 金额存储
     * @param entity
     * @return
     */
    @PostMapping(value = "/pay/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated CustomActivityPercentageGiveAddEntity entity) throws Exception {
        // After the fixed cutoff time the call ends early and nothing is stored. It returns
        // success carrying the activity_end_time message, not an error.
        if (new Date().getTime() > DateUtil.parseTime("2023-05-01 00:00:00").getTime()) {
            return BaseResultDto.success("activity_end_time");
        }
        String co = UUIDUtil.getUUID();
        // The key joins the customer id and getCId with a colon, so 42 and 7 give "42:7". The same
        // pair cannot be stored twice at once, while different pairs for one customer can run in
        // parallel.
        String key = entity.getCustomId().toString() + ":" + entity.getCId().toString();
        if (!redisService.tryLock(key, co, 5 * 60 * 1000)) {
            throw ServiceException.exception("no_repeat_submit_error");
        }
        try {
            // This check runs under the lock. A customer in the hundred or hundred-agent activity
            // gets success with login_activity_pause_service, and finally still releases the lock.
            if (isOtherActivity(entity.getCustomId())) {
                return BaseResultDto.success("login_activity_pause_service");
            }
            service.save(entity);
        }finally {
            redisService.unlock(key, co);
        }
        return BaseResultDto.success();
    }

    /**
     * 查看详情
     * @param infoEntity
     * @return
     */
    @PostMapping(value = "/custom/info")
    @FeignClientAnnotation
    public BaseResultDto info(InfoEntity infoEntity) throws Exception {
        // The customer id comes only from the caller's info.
        CustomActivityPercentageGiveInfoEntity entity = new CustomActivityPercentageGiveInfoEntity();
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        CustomActivityPercentageGiveInfoDto dto = service.getInfo(entity);
        // With a record the dto is returned; without one the data becomes a boolean eligibility
        // flag.
        if (dto == null) {
            // Past the same cutoff used by add, no customer without a record is eligible.
            if (new Date().getTime() > DateUtil.parseTime("2023-05-01 00:00:00").getTime()) {
                return BaseResultDto.success(false);
            }
            // This check sits outside the try, so a failure here propagates instead of becoming
            // false.
            if (isOtherActivity(infoEntity)) {
                return BaseResultDto.success( false);
            }
            try {
                // The feign call takes no customer argument. A data value of true makes the
                // customer ineligible; a null result or any other data value makes them eligible.
                BaseResultDto resultDto = financeDepositFeignService.getSuccessBooleanByActivity();
                if (resultDto != null && resultDto.getData().equals(true)) {
                    return BaseResultDto.success(false);
                }
                return BaseResultDto.success(true);
            }catch (Exception e) {
                return BaseResultDto.success(false);
            }
        }
        return BaseResultDto.success(dto);
    }

    /**
     * 申请转账
     * @param infoEntity
     * @return
     * @throws Exception
     */
    @FeignClientAnnotation
    @PostMapping(value = "/custom/apply")
    public BaseResultDto apply(InfoEntity infoEntity) throws Exception {
        // Unlike add, this call takes no lock; the entity carries only the caller's customer id.
        CustomActivityPercentageGiveApplyEntity entity = new CustomActivityPercentageGiveApplyEntity();
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        service.apply(entity);
        return BaseResultDto.success();
    }

    /**
     * 审批
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping(value = "/manager/approve")
    @FeignClientAnnotation
    public BaseResultDto approve(@RequestBody @Validated CustomActivityPercentageGiveApproveEntity entity)
            throws Exception {
        // Only PASSED_STATUS or REJECTED_STATUS reach the service; anything else, null included,
        // returns not_permit.
        if (!Constants.PASSED_STATUS.equals(entity.getStatus()) && !Constants.REJECTED_STATUS.equals(entity.getStatus())) {
            return BaseResultDto.error("not_permit");
        }
        service.approve(entity);
        return BaseResultDto.success();
    }

    /**
     * 删除
     * @param entity
     * @return
     */
    @PostMapping(value = "/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated CustomActivityPercentageGiveDeleteEntity entity)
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
    public ResultWithPagerDto<CustomActivityPercentageGiveDto> searcherList(@RequestBody @Validated CustomActivityPercentageGiveSearchEntity entity,
                                                                     InfoEntity infoEntity) throws Exception {
        // Sales callers see only rows for their own stamp from ibInfo; other prefixes clear the
        // stamp to null.
        if(PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())){
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        }else{
            entity.setStamp(null);
        }
        ResultWithPagerDto<CustomActivityPercentageGiveDto> resultWithPagerDto = service.pageList(entity);
        return resultWithPagerDto;
    }

    @PostMapping(value = "/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        CustomActivityPercentageGiveDto customActivityApplySearchDto = service.searchSingle(entity.getId());
        return BaseResultDto.success(customActivityApplySearchDto);
    }

    /**
     * 是否有其他活动
     * @param infoEntity
     * @return
     * @throws ServiceException
     */
    private boolean isOtherActivity(InfoEntity infoEntity) throws ServiceException {
        // Delegates to the id-based overload using the caller's customer id.
        return isOtherActivity(infoEntity.getCustomInfo().getId());
    }

    private boolean isOtherActivity(Long customId) throws ServiceException {
        // Checks hundred-agent before hundred, returning true on the first record found; it
        // returns false only when neither exists.
        CustomActivityHundredAgentInfoDto customActivityHundredAgentInfoDto =
                customActivityHundredAgentService.getInfo(customId);
        if (customActivityHundredAgentInfoDto != null) {
            return true;
        }
        CustomActivityHundredInfoDto customActivityHundredInfoDto =
                customActivityHundredService.getInfo(customId);
        if (customActivityHundredInfoDto != null) {
            return true;
        }
        return false;
    }
}
