/*
 * Serves the deposit-raffle activity over HTTP and one JMS queue, handing each request to one of
 * five services: the main raffle service for config, draw counts and customer draws, and separate
 * services for draw records, count records, aims and weekly entries. Customer routes take the
 * customer id from the resolved InfoEntity and write it into the search, so the body cannot name
 * another customer. Manager search and export routes set or clear the search stamp from the
 * caller's prefix before querying. Draw counts are added by the pay-success route, the task route
 * and the queue listener, and all three end in service.addNumber.
 */
package com.crm.activity.controller;

import com.alibaba.fastjson.JSON;
import com.crm.activity.service.CustomActivityDepositRaffleAimService;
import com.crm.activity.service.CustomActivityDepositRaffleNumberRecordService;
import com.crm.activity.service.CustomActivityDepositRaffleRecordService;
import com.crm.activity.service.CustomActivityDepositRaffleService;
import com.crm.activity.service.CustomActivityDepositRaffleWeekService;
import com.crm.rely.backend.core.constant.CustomActivityDepositRaffleSourceEnum;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.constant.RequestSinglePointLimiter;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.CustomActivityDepositRaffleDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.CustomActivityDepositRaffleNumberRecordDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.CustomActivityDepositRaffleRecordDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.CustomActivityDepositRaffleWeekDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.aim.CustomActivityDepositRaffleAimDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleAddNumberEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleUpdateConfigWeekRaffleEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleUpdateNumberEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.CustomActivityDepositRaffleRecordSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.aim.CustomActivityDepositRaffleAimSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.number.CustomActivityDepositRaffleNumberRecordSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekCustomSubmitEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekRaffleEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekShowEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.util.DateUtil;

import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/custom/activity/deposit/raffle")
public class CustomActivityDepositRaffleController {

    /**
     * Used only by addMqNumber, to log each raw queue payload and any payload that parses to null.
     */
    private static final Logger log = Logger.getLogger(CustomActivityDepositRaffleController.class);

    /**
     * Main raffle service, used for activity info, adding and updating counts, raffle list, single
     * and export queries, the customer draw, and reading or writing the weekly-raffle config.
     */
    @Autowired
    private CustomActivityDepositRaffleService service;

    /**
     * Backs the draw-record list, single and export routes for both managers and customers.
     */
    @Autowired
    private CustomActivityDepositRaffleRecordService customActivityDepositRaffleRecordService;

    /**
     * Backs the count-record routes, including the customer's not-expired lookup.
     */
    @Autowired
    private CustomActivityDepositRaffleNumberRecordService customActivityDepositRaffleNumberRecordService;

    /**
     * Backs only the two customer aim routes at the end of the class.
     */
    @Autowired
    private CustomActivityDepositRaffleAimService customActivityDepositRaffleAimService;

    /**
     * Backs the weekly routes: search, show, customer submit, the two approvals and the weekly
     * statistics runs.
     */
    @Autowired
    private CustomActivityDepositRaffleWeekService customActivityDepositRaffleWeekService;


    /**
     * 为用户查询活动配置情况
     *
     * @param infoEntity 用户
     * @return 结果
     * @throws Exception 异常
     */
    @RequestSinglePointLimiter
    @PostMapping("/custom/info")
    @FeignClientAnnotation
    public BaseResultDto info(InfoEntity infoEntity) throws Exception {
        // The customer id comes from the caller's own info, not from the request body, so each
        // caller only sees their own activity state.
        return BaseResultDto.success(service.info(infoEntity.getCustomInfo().getId()));
    }

    /**
     * 充值增加次数
     *
     * @param addNumberEntity 数量
     * @return 结果
     * @throws Exception 异常
     */
    @RequestSinglePointLimiter
    @PostMapping("/pay/success/add/number")
    @FeignClientAnnotation
    public BaseResultDto addPayNumber(@RequestBody @Validated CustomActivityDepositRaffleAddNumberEntity addNumberEntity) throws Exception {
        // The source is overwritten even if the body set one, so every count added through this
        // route is recorded as PAY_DEPOSIT.
        addNumberEntity.setSourceEnum(CustomActivityDepositRaffleSourceEnum.PAY_DEPOSIT);
        service.addNumber(addNumberEntity);
        return BaseResultDto.success();
    }

    /**
     * 定时任务增加次数
     *
     * @param addNumberEntity 数量
     * @return 结果
     * @throws Exception 异常
     */
    @PostMapping("/task/transaction/add/number")
    @FeignClientAnnotation
    public BaseResultDto addTaskNumber(@RequestBody @Validated CustomActivityDepositRaffleAddNumberEntity addNumberEntity) throws Exception {
        // Same flow as addPayNumber, but counts are tagged TASK_LET, which keeps task-added counts
        // apart from deposit-added ones in the service.
        addNumberEntity.setSourceEnum(CustomActivityDepositRaffleSourceEnum.TASK_LET);
        service.addNumber(addNumberEntity);
        return BaseResultDto.success();
    }

    /**
     * 后台增加/扣除次数
     *
     * @param updateNumberEntity 数量
     * @return 结果
     * @throws Exception 异常
     */
    @RequestSinglePointLimiter
    @PostMapping("/manager/update/number")
    @FeignClientAnnotation
    public BaseResultDto updateNumber(@RequestBody @Validated CustomActivityDepositRaffleUpdateNumberEntity updateNumberEntity) throws Exception {
        // The source is forced to MANAGER so back-office changes stay apart from the deposit and
        // task paths.
        updateNumberEntity.setSourceEnum(CustomActivityDepositRaffleSourceEnum.MANAGER);
        // A missing residue count is sent to the service as 0, so updateNumber never receives a
        // null; for example, a body without raffleResidueNumber reaches the service with 0.
        if (updateNumberEntity.getRaffleResidueNumber() == null) {
            updateNumberEntity.setRaffleResidueNumber(0);
        }
        service.updateNumber(updateNumberEntity);
        return BaseResultDto.success();
    }

    /**
     * 搜索
     *
     * @param searchEntity 搜索实体
     * @param infoEntity   用户实体
     * @return 返回
     * @throws Exception 异常
     */
    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityDepositRaffleDto> searcherList(@RequestBody @Validated CustomActivityDepositRaffleSearchEntity searchEntity, InfoEntity infoEntity) throws Exception {
        // Sale-prefixed callers are limited to their own stamp, taken from their IB info; for them
        // the IB info must be present.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            searchEntity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            // Any other caller has the stamp cleared, so a stamp sent in the body is discarded and
            // the search runs without it.
            searchEntity.setStamp(null);
        }
        // The paged result is returned as is, with no extra wrapping in BaseResultDto.success.
        ResultWithPagerDto<CustomActivityDepositRaffleDto> resultWithPagerDto = service.pageList(searchEntity);
        return resultWithPagerDto;
    }

    /**
     * 查询单个
     *
     * @param searchEntity 搜索实体
     * @return 返回
     * @throws Exception 异常
     */
    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto searcherSingle(@RequestBody @Validated SingleLongEntity searchEntity) throws Exception {
        // Looks up one raffle row by the id in the body; no stamp scoping is applied on this
        // route.
        CustomActivityDepositRaffleDto resultDto = service.searchSingle(searchEntity.getId());
        return BaseResultDto.success(resultDto);
    }

    /**
     * 导出
     *
     * @param searchEntity 搜索实体
     * @param infoEntity   用户实体
     * @return 返回
     * @throws Exception 异常
     */
    @PostMapping("/manager/export")
    @FeignClientAnnotation
    public BaseResultDto<List<CustomActivityDepositRaffleDto>> export(@RequestBody @Validated CustomActivityDepositRaffleSearchEntity searchEntity, InfoEntity infoEntity) throws Exception {
        // Same stamp rule as searcherList, so an export returns the same rows as the list view for
        // that caller.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            searchEntity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            searchEntity.setStamp(null);
        }
        // getList returns a plain list rather than a pager, and it is wrapped in success.
        List<CustomActivityDepositRaffleDto> resultDtos = service.getList(searchEntity);
        return BaseResultDto.success(resultDtos);
    }


    /**
     * 搜索
     *
     * @param searchEntity 搜索实体
     * @param infoEntity   用户实体
     * @return 返回
     * @throws Exception 异常
     */
    @PostMapping("/manager/record/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityDepositRaffleRecordDto> searcherRecordList(@RequestBody @Validated CustomActivityDepositRaffleRecordSearchEntity searchEntity, InfoEntity infoEntity) throws Exception {
        // Same stamp rule as the raffle list, applied here to draw records.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            searchEntity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            searchEntity.setStamp(null);
        }
        ResultWithPagerDto<CustomActivityDepositRaffleRecordDto> resultWithPagerDto = customActivityDepositRaffleRecordService.pageList(searchEntity);
        return resultWithPagerDto;
    }

    /**
     * 搜索
     *
     * @param searchEntity 搜索实体
     * @param infoEntity   用户实体
     * @return 返回
     * @throws Exception 异常
     */
    @PostMapping("/custom/record/search/list")
    @FeignClientAnnotation
    BaseResultDto customRecordSearchPage(@RequestBody @Validated CustomActivityDepositRaffleRecordSearchEntity searchEntity, InfoEntity infoEntity) throws Exception {
        // The customer id overwrites any customId in the body, so a customer's record list is
        // always their own.
        searchEntity.setCustomId(infoEntity.getCustomInfo().getId());
        ResultWithPagerDto<CustomActivityDepositRaffleRecordDto> resultWithPagerDto = customActivityDepositRaffleRecordService.pageList(searchEntity);
        // Returning a ResultWithPagerDto from a method typed BaseResultDto compiles, which shows
        // that ResultWithPagerDto is a subtype of BaseResultDto.
        return resultWithPagerDto;
    }

    /**
     * 搜索
     *
     * @param searchEntity 搜索实体
     * @return 返回
     * @throws Exception 异常
     */
    @PostMapping("/manager/record/search/single")
    @FeignClientAnnotation
    public BaseResultDto searcherRecordSingle(@RequestBody @Validated SingleLongEntity searchEntity) throws Exception {
        // Fetches one draw record by id for the back office.
        CustomActivityDepositRaffleRecordDto resultDto = customActivityDepositRaffleRecordService.searchSingle(searchEntity.getId());
        return BaseResultDto.success(resultDto);
    }

    /**
     * 导出
     *
     * @param searchEntity 搜索实体
     * @param infoEntity   用户实体
     * @return 返回
     * @throws Exception 异常
     */
    @PostMapping("/manager/record/export")
    @FeignClientAnnotation
    public BaseResultDto<List<CustomActivityDepositRaffleRecordDto>> exportRecord(@RequestBody @Validated CustomActivityDepositRaffleRecordSearchEntity searchEntity, InfoEntity infoEntity) throws Exception {
        // Applies the stamp rule before the unpaged draw-record export, matching
        // searcherRecordList.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            searchEntity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            searchEntity.setStamp(null);
        }
        List<CustomActivityDepositRaffleRecordDto> resultDtos = customActivityDepositRaffleRecordService.getList(searchEntity);
        return BaseResultDto.success(resultDtos);
    }


    /**
     * 搜索
     *
     * @param searchEntity 搜索实体
     * @param infoEntity   用户实体
     * @return 返回
     * @throws Exception 异常
     */
    @PostMapping("/manager/number/record/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityDepositRaffleNumberRecordDto> searcherNumberRecordList(@RequestBody @Validated CustomActivityDepositRaffleNumberRecordSearchEntity searchEntity, InfoEntity infoEntity) throws Exception {
        // Same stamp rule, applied to count records.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            searchEntity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            searchEntity.setStamp(null);
        }
        ResultWithPagerDto<CustomActivityDepositRaffleNumberRecordDto> resultWithPagerDto = customActivityDepositRaffleNumberRecordService.pageList(searchEntity);
        return resultWithPagerDto;
    }

    /**
     * 搜索
     *
     * @param searchEntity 搜索实体
     * @param infoEntity   用户
     * @return 返回
     * @throws Exception 异常
     */
    @PostMapping("/custom/number/record/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityDepositRaffleNumberRecordDto> customSearcherNumberRecordList(@RequestBody @Validated CustomActivityDepositRaffleNumberRecordSearchEntity searchEntity, InfoEntity infoEntity) throws Exception {
        // The caller's customer id replaces any customId in the body, as in
        // customRecordSearchPage.
        searchEntity.setCustomId(infoEntity.getCustomInfo().getId());
        ResultWithPagerDto<CustomActivityDepositRaffleNumberRecordDto> resultWithPagerDto = customActivityDepositRaffleNumberRecordService.pageList(searchEntity);
        return resultWithPagerDto;
    }


    /**
     * 搜索
     *
     * @param searchEntity 搜索实体
     * @throws Exception 异常
     */
    @PostMapping("/manager/number/record/search/single")
    @FeignClientAnnotation
    public BaseResultDto searcherNumberRecordSingle(@RequestBody @Validated SingleLongEntity searchEntity) throws Exception {
        // Fetches one count record by id.
        CustomActivityDepositRaffleNumberRecordDto resultDto = customActivityDepositRaffleNumberRecordService.searchSingle(searchEntity.getId());
        return BaseResultDto.success(resultDto);
    }

    /**
     * 搜索
     *
     * @param infoEntity 用户
     * @throws Exception 异常
     */
    @PostMapping("/custom/number/record/search/not/expire")
    @FeignClientAnnotation
    public BaseResultDto searchNotExpireTime(InfoEntity infoEntity) throws Exception {
        // Takes no body; the service looks up by the caller's customer id alone and returns a
        // single record.
        CustomActivityDepositRaffleNumberRecordDto resultDto = customActivityDepositRaffleNumberRecordService.searchNotExpireTimeAndCustomId(infoEntity.getCustomInfo().getId());
        return BaseResultDto.success(resultDto);
    }

    /**
     * 导出
     *
     * @param searchEntity 搜索实体
     * @param infoEntity   用户实体
     * @return 返回
     * @throws Exception 异常
     */
    @PostMapping("/manager/number/record/export")
    @FeignClientAnnotation
    public BaseResultDto<List<CustomActivityDepositRaffleNumberRecordDto>> exportNumberRecord(@RequestBody @Validated CustomActivityDepositRaffleNumberRecordSearchEntity searchEntity, InfoEntity infoEntity) throws Exception {
        // Applies the stamp rule before the unpaged count-record export, matching
        // searcherNumberRecordList.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            searchEntity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            searchEntity.setStamp(null);
        }
        List<CustomActivityDepositRaffleNumberRecordDto> resultDtos = customActivityDepositRaffleNumberRecordService.getList(searchEntity);
        return BaseResultDto.success(resultDtos);
    }

    /**
     * 客户抽奖
     *
     * @param infoEntity 用户
     * @return 返回
     * @throws Exception 异常
     */
    @RequestSinglePointLimiter
    @PostMapping("/custom/raffle")
    @FeignClientAnnotation
    public BaseResultDto raffle(InfoEntity infoEntity) throws Exception {
        // The draw itself runs in customRaffle for the caller's id, and whatever it returns is
        // sent back inside success.
        return BaseResultDto.success(service.customRaffle(infoEntity.getCustomInfo().getId()));
    }

    /**
     * Loads the whole activity config but returns only its weekRaffle part; updateConfigWeekRaffle
     * writes that same part.
     */
    @RequestSinglePointLimiter
    @PostMapping("/manager/get/config/week/raffle")
    @FeignClientAnnotation
    public BaseResultDto getConfigWeekRaffle() throws Exception {
        CustomActivityDepositRaffleConfigEntity customActivityDepositRaffleConfigEntity = service.getActivityConfig();
        return BaseResultDto.success(customActivityDepositRaffleConfigEntity.getWeekRaffle());
    }

    /**
     * 保存或者修改配置
     *
     * @param updateEntity 配置
     * @return 结果
     * @throws Exception 异常
     */
    @RequestSinglePointLimiter
    @PostMapping("/manager/update/config/week/raffle")
    @FeignClientAnnotation
    public BaseResultDto updateConfigWeekRaffle(@RequestBody @Validated CustomActivityDepositRaffleUpdateConfigWeekRaffleEntity updateEntity) throws Exception {
        // The validated body is passed to the service unchanged.
        service.updateConfigWeekRaffle(updateEntity);
        return BaseResultDto.success();
    }

    /**
     * 搜索
     *
     * @param searchEntity 搜索实体
     * @param infoEntity   客户
     * @return 返回
     * @throws Exception 异常
     */
    @RequestSinglePointLimiter
    @PostMapping("/custom/week/search/list")
    @FeignClientAnnotation
    public BaseResultDto customSearchList(@RequestBody @Validated CustomActivityDepositRaffleWeekSearchEntity searchEntity, InfoEntity infoEntity) throws Exception {
        // customId is taken from the caller, so a customer's weekly list holds only their own
        // rows.
        searchEntity.setCustomId(infoEntity.getCustomInfo().getId());
        ResultWithPagerDto<CustomActivityDepositRaffleWeekDto> resultWithPagerDto = customActivityDepositRaffleWeekService.pageList(searchEntity);
        return resultWithPagerDto;
    }

    /**
     * 搜索
     *
     * @param searchEntity 搜索实体
     * @param infoEntity   客户
     * @return 返回
     * @throws Exception 异常
     */
    @RequestSinglePointLimiter
    @PostMapping("/manager/week/search/list")
    @FeignClientAnnotation
    public BaseResultDto managerSearchList(@RequestBody @Validated CustomActivityDepositRaffleWeekSearchEntity searchEntity, InfoEntity infoEntity) throws Exception {
        // Same stamp rule as the other manager searches, here for weekly rows.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            searchEntity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            searchEntity.setStamp(null);
        }
        ResultWithPagerDto<CustomActivityDepositRaffleWeekDto> resultWithPagerDto = customActivityDepositRaffleWeekService.pageList(searchEntity);
        return resultWithPagerDto;
    }

    /**
     * Fetches one weekly row by id.
     */
    @RequestSinglePointLimiter
    @PostMapping("/manager/week/search/single")
    @FeignClientAnnotation
    public BaseResultDto managerSearchSingle(@RequestBody @Validated SingleLongEntity singleLongEntity) throws Exception {
        CustomActivityDepositRaffleWeekDto weekDto = customActivityDepositRaffleWeekService.searchSingle(singleLongEntity.getId());
        return BaseResultDto.success(weekDto);
    }


    /**
     * Unlike the other customer routes, this one takes no InfoEntity, so weekShow works only from
     * the fields in the body.
     */
    @PostMapping("/custom/week/show")
    @FeignClientAnnotation
    public BaseResultDto weekShow(@RequestBody @Validated CustomActivityDepositRaffleWeekShowEntity showEntity) throws Exception {
        return BaseResultDto.success(customActivityDepositRaffleWeekService.weekShow(showEntity));
    }

    @PostMapping("/custom/week/custom/submit")
    @FeignClientAnnotation
    public BaseResultDto customSubmit(@RequestBody @Validated CustomActivityDepositRaffleWeekCustomSubmitEntity customSubmitEntity) throws Exception {
        // The submit status is forced to 1 before the service call, so the client cannot send any
        // other value.
        customSubmitEntity.setCustomSubmitStatus(1);
        customActivityDepositRaffleWeekService.customSubmit(customSubmitEntity);
        return BaseResultDto.success();
    }

    /**
     * Calls marketApprove; managerApprove below takes the same entity type but calls a separate
     * service method.
     */
    @RequestSinglePointLimiter
    @PostMapping("/manager/markets/week/approve")
    @FeignClientAnnotation
    public BaseResultDto marketsApprove(@RequestBody @Validated CustomActivityDepositRaffleWeekApproveEntity approveEntity) throws Exception {
        // The approve entity is passed on unchanged.
        customActivityDepositRaffleWeekService.marketApprove(approveEntity);
        return BaseResultDto.success();
    }

    @RequestSinglePointLimiter
    @PostMapping("/manager/week/approve")
    @FeignClientAnnotation
    public BaseResultDto managerApprove(@RequestBody @Validated CustomActivityDepositRaffleWeekApproveEntity approveEntity) throws Exception {
        // The approve entity is passed on unchanged to managerApprove.
        customActivityDepositRaffleWeekService.managerApprove(approveEntity);
        return BaseResultDto.success();
    }


    /**
     * 统计客户周流水
     *
     * @return ok
     * @throws Exception 异常
     */
    @GetMapping("/1dfhjwejhrn/week")
    public BaseResultDto week() throws Exception {
        // Calls the no-argument raffleWeek overload, so the service chooses the period;
        // managerWeek passes an explicit range instead.
        customActivityDepositRaffleWeekService.raffleWeek();
        return BaseResultDto.success();
    }

    @RequestSinglePointLimiter
    @PostMapping("/manager/week")
    @FeignClientAnnotation
    public BaseResultDto managerWeek() throws Exception {
        // nowDate is both the end of the window and the base for its start, so both ends derive
        // from one clock read.
        Date nowDate = DateUtil.parseDate(new Date());
        CustomActivityDepositRaffleWeekRaffleEntity raffleEntity = new CustomActivityDepositRaffleWeekRaffleEntity();
        // The start date comes from DateUtil.parseDate(nowDate, -7), and the window runs from it
        // up to nowDate.
        raffleEntity.setStartDate(DateUtil.parseDate(nowDate, -7));
        raffleEntity.setEndDate(nowDate);
        // The explicit-range overload of raffleWeek is used, unlike the GET week route.
        customActivityDepositRaffleWeekService.raffleWeek(raffleEntity);
        return BaseResultDto.success();
    }


    /**
     * Any Exception thrown while handling a message rolls back the transaction and is passed on to
     * the JMS listener container.
     */
    @Transactional(rollbackFor = Exception.class)
    @JmsListener(destination = "CUSTOM_ACTIVITY_DEPOSIT_RAFFLE")
    public void addMqNumber(String content) throws Exception {
        // The raw payload is logged before parsing, so a bad message can still be traced.
        log.info(String.format("CUSTOM_ACTIVITY_DEPOSIT_RAFFLE,content:%s", content));
        // The payload is parsed by fastjson into the same add-number entity used by the HTTP
        // routes.
        CustomActivityDepositRaffleAddNumberEntity callbackEntity = JSON.parseObject(content, CustomActivityDepositRaffleAddNumberEntity.class);
        // A null result is logged and the message is dropped without throwing, so no rollback
        // happens for it.
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_DEPOSIT_RAFFLE,callbackEntity is null");
            return;
        }
        // Unlike addPayNumber and addTaskNumber, this route does not set the source, so the source
        // in the message is passed on as is.
        service.addNumber(callbackEntity);
    }

    /**
     * 客户查询未过期的目标
     *
     * @param infoEntity 用户
     * @return 返回
     * @throws Exception 异常
     */
    @RequestSinglePointLimiter
    @PostMapping("/custom/aim")
    @FeignClientAnnotation
    public BaseResultDto getCustomNotExpireAim(InfoEntity infoEntity) throws Exception {
        // Returns the caller's current aim by customer id only; the not-expired check is done by
        // the service.
        CustomActivityDepositRaffleAimDto aimDto = customActivityDepositRaffleAimService.getCustomNotExpireAim(infoEntity.getCustomInfo().getId());
        return BaseResultDto.success(aimDto);
    }

    /**
     * 客户查询自己的目标记录
     *
     * @param searchEntity 查询
     * @param infoEntity   用户
     * @return 返回
     * @throws Exception 异常
     */
    @RequestSinglePointLimiter
    @PostMapping("/custom/aim/list")
    @FeignClientAnnotation
    public BaseResultDto getCustomAimList(@RequestBody CustomActivityDepositRaffleAimSearchEntity searchEntity, InfoEntity infoEntity) throws Exception {
        // The customer id overwrites the body's customId before the paged aim search; this body is
        // not annotated @Validated.
        searchEntity.setCustomId(infoEntity.getCustomInfo().getId());
        BaseResultWithPagerDto<CustomActivityDepositRaffleAimDto> result = customActivityDepositRaffleAimService.searchPage(searchEntity);
        return result;
    }
}
