/*
 * Runs a promotion for trading logins. A customer applies with an eligible login, and a nightly
 * job credits that login with the gap between its equity and a fixed 100. The customer can later
 * file a claim, which an approver passes or rejects. Money is never written here directly: every
 * movement becomes a FinanceDepositGiveAddEntity batch sent through the finance Feign client. Each
 * record's note equals one of this class's JMS listener destinations, and those listeners advance
 * the compensate, realization and revoke status fields. All steps share one activity row per
 * customer, which applyActivity creates and the callbacks find by customId.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.CustomActivityNoWorriesAgentMapper;
import com.crm.activity.dao.mapper.CustomActivityNoWorriesMapper;
import com.crm.activity.dao.repository.CustomActivityNoWorriesRepository;
import com.crm.activity.dao.repository.CustomInfoRepository;
import com.crm.activity.service.CustomActivityNoWorriesService;
import com.crm.activity.service.CustomInfoService;
import com.crm.activity.service.FinanceDepositGiveFeignService;
import com.crm.activity.service.SysConfigService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.no.worries.CustomActivityNoWorriesApplyInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.no.worries.CustomActivityNoWorriesDto;
import com.crm.rely.backend.core.dto.custom.activity.no.worries.CustomActivityNoWorriesInfoDto;
import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveWithdrawEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesApplyEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesSearchEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordAndEmailMqEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityNoWorriesTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredLoginView;
import com.crm.rely.backend.core.pojo.view.CustomActivityNoWorriesBalanceView;
import com.crm.rely.backend.core.pojo.view.CustomActivityNoWorriesLoginView;
import com.crm.rely.backend.core.pojo.view.CustomActivityNoWorriesView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The row's activityStatus carries the lifecycle as set here: 1 on application; 2 when the
 * activity closes (approval, a rejection after revokeTime, no compensation needed, revoke
 * completion or the nightly revoke); 3 on cancel or withdrawal.
 */
@Service
public class CustomActivityNoWorriesServiceImpl implements CustomActivityNoWorriesService {
    private static final Logger log = Logger.getLogger(CustomActivityNoWorriesServiceImpl.class);
    /**
     * 活动金额
     */
    private static final Float AMOUNT = 100F;
    /**
     * 金额保障天数
     */
    private static final int AMOUNT_NO_WORRIER_DAY = 7;
    /**
     * 金额执行天数
     */
    private static final int AMOUNT_REALIZATION_DAY = 30;

    private static final String CUSTOM_ACTIVITY_NO_WORRIES_COMPENSATE_CREDIT = "CUSTOM_ACTIVITY_NO_WORRIES.COMPENSATE_CREDIT";
    private static final String CUSTOM_ACTIVITY_NO_WORRIES_REVOKE_CREDIT = "CUSTOM_ACTIVITY_NO_WORRIES.REVOKE_CREDIT";
    private static final String CUSTOM_ACTIVITY_NO_WORRIES_TRANSFORM_CREDIT = "CUSTOM_ACTIVITY_NO_WORRIES.TRANSFORM_CREDIT";
    private static final String CUSTOM_ACTIVITY_NO_WORRIES_REALIZATION_BALANCE = "CUSTOM_ACTIVITY_NO_WORRIES.REALIZATION_BALANCE";
    private static final String CUSTOM_ACTIVITY_NO_WORRIES_REALIZATION_CREDIT = "CUSTOM_ACTIVITY_NO_WORRIES.REALIZATION_CREDIT";

    @Autowired
    private CustomActivityNoWorriesRepository customActivityNoWorriesRepository;
    @Autowired
    private CustomActivityNoWorriesMapper customActivityNoWorriesMapper;
    @Autowired
    private CustomInfoRepository customInfoRepository;
    /**
     * Used only by giveAmount, which is the single place this class sends money movements out.
     */
    @Autowired
    private FinanceDepositGiveFeignService financeDepositGiveFeignService;
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private MqSendService mqSendService;
    @Autowired
    private EmailService emailService;
    @Autowired
    private CustomInfoService customInfoService;
    /**
     * Read only by verifyStamp.
     */
    @Autowired
    private CustomActivityNoWorriesAgentMapper customActivityNoWorriesAgentMapper;

    /**
     * Creates the activity row for a customer after four checks in order: no existing row, the
     * customer exists, now lies inside the configured application window with both bounds
     * inclusive, and an eligible login is found. A failed check throws a ServiceException keyed by
     * a message code. rollbackFor = Exception.class undoes the save on any exception.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void applyActivity(CustomActivityNoWorriesAddEntity entity) throws ServiceException {
        // getInfo returns null only when no row exists for this customId, so any existing row, in
        // whatever state, blocks a second application.
        CustomActivityNoWorriesInfoDto info = this.getInfo(entity.getCustomId());
        if (info != null) {
            String error = String.format("customId-%d:活动已存在申请", entity.getCustomId());
            log.info(error);
            throw ServiceException.exception("activity_apply_exist_error");
        }
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(entity.getCustomId());
        if (customInfoTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        // getActivityConfig throws rather than returning null and guarantees both application
        // times are set, so the window comparison below can dereference them directly.
        CustomActivityNoWorriesConfigEntity customActivityNoWorriesConfigEntity = getActivityConfig();
        //1.验证该用户是否符合该条件
        Date time = new Date();
        if (!(time.getTime() >= customActivityNoWorriesConfigEntity.getApplicationStartTime().getTime()
                && time.getTime() <= customActivityNoWorriesConfigEntity.getApplicationEndTime().getTime())) {
            throw ServiceException.exception("activity_end_time");
        }
        // Here null means no permitted row for this customer and login, or the first permitted row
        // failed the balance, floating and credit checks. The "already participates" case inside
        // that method was excluded above.
        CustomActivityHundredLoginView activityNoWorriesLoginView = this.getActivityNoWorriesLogin(entity.getCustomId(),
                entity.getLogin());
        if (activityNoWorriesLoginView == null) {
            throw ServiceException.exception("not_permit");
        }
        //2.增加数据
        CustomActivityNoWorriesTable customActivityNoWorriesTable = new CustomActivityNoWorriesTable();
        // Identity, name, country and agent are copied from the customer record at application
        // time. Login, platform and type come from the permitted login view.
        customActivityNoWorriesTable.setCId(customInfoTable.getCId());
        customActivityNoWorriesTable.setCustomId(entity.getCustomId());
        customActivityNoWorriesTable.setName(CustomInfoUtil.getName(customInfoTable));
        customActivityNoWorriesTable.setCountry(customInfoTable.getCountry());
        customActivityNoWorriesTable.setCountryEnName(customInfoTable.getCountryEnName());
        customActivityNoWorriesTable.setCountryName(customInfoTable.getCountryName());
        customActivityNoWorriesTable.setLogin(activityNoWorriesLoginView.getLogin());
        customActivityNoWorriesTable.setPlatform(activityNoWorriesLoginView.getPlatform());
        customActivityNoWorriesTable.setAgentId(customInfoTable.getAgentId());
        customActivityNoWorriesTable.setLoginType(activityNoWorriesLoginView.getType());
        // The compensation date is 7 days after now, and revokeTime is a further 30 later
        // (DateUtil.addDate; the constant comments describe both as days). So an application on
        // day 0 is compensated from day 7 and reaches its deadline on day 37. applyRealization,
        // realizationApprove and giveAmountActivity all compare against revokeTime.
        customActivityNoWorriesTable.setCompensateTime(DateUtil.addDate(new Date(), AMOUNT_NO_WORRIER_DAY));
        customActivityNoWorriesTable.setRevokeTime(DateUtil.addDate(customActivityNoWorriesTable.getCompensateTime(),
                AMOUNT_REALIZATION_DAY));
        // Starting state: activityStatus 1 is the value that applyRealization, cancel and
        // callbackWithdraw require. compensateStatus 0 keeps cancel from issuing a credit
        // reversal. Both realization flags and the revoke flag start as pending.
        customActivityNoWorriesTable.setActivityStatus(1);
        customActivityNoWorriesTable.setCompensateStatus(0);
        customActivityNoWorriesTable.setStatus(0);
        customActivityNoWorriesTable.setRealizationCreditStatus(Constants.MANAGER_PENDING_STATUS);
        customActivityNoWorriesTable.setRealizationBalanceStatus(Constants.MANAGER_PENDING_STATUS);
        customActivityNoWorriesTable.setRevokeStatus(Constants.MANAGER_PENDING_STATUS);
        // Audit fields are taken from the caller's entity, not from the server clock.
        customActivityNoWorriesTable.setAddIp(entity.getAddIp());
        customActivityNoWorriesTable.setAddTime(entity.getAddTime());
        customActivityNoWorriesTable.setAddUser(entity.getAddUser());
        customActivityNoWorriesRepository.save(customActivityNoWorriesTable);
    }

    @Override
    public ResultWithPagerDto<CustomActivityNoWorriesDto> pageList(CustomActivityNoWorriesSearchEntity entity) throws ServiceException {
        // Counts first so the pager can be built even when nothing matches. A null or zero count
        // returns the pager without rows and skips the list query. getList uses the same search
        // entity, so its paging values decide which slice is read.
        Integer count = customActivityNoWorriesMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            List<CustomActivityNoWorriesDto> customActivityNoWorriesDtos = getList(entity);
            return ResultWithPagerDto.success(pageDto, customActivityNoWorriesDtos);
        }
        return ResultWithPagerDto.success(pageDto);
    }


    @Override
    public List<CustomActivityNoWorriesDto> getList(CustomActivityNoWorriesSearchEntity entity) throws ServiceException {
        // Each view is copied into a DTO with Spring BeanUtils, which matches properties by name.
        // DTO properties without a compatible same-named view property stay unset.
        List<CustomActivityNoWorriesView> views = customActivityNoWorriesMapper.pageList(entity);
        // An empty or null result returns an empty list.
        if (views != null && views.size() > 0) {
            List<CustomActivityNoWorriesDto> customActivityNoWorriesDtos = new ArrayList<>(views.size());
            for (CustomActivityNoWorriesView view : views) {
                CustomActivityNoWorriesDto dto = new CustomActivityNoWorriesDto();
                BeanUtils.copyProperties(view, dto);
                customActivityNoWorriesDtos.add(dto);
            }
            return customActivityNoWorriesDtos;
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public CustomActivityNoWorriesInfoDto getInfo(Long customId) {
        // Copies the first row for the customer into a DTO, or returns null when there is none.
        // isParticipateActivity and applyActivity use that null as the "not yet applied" test.
        CustomActivityNoWorriesTable table = customActivityNoWorriesRepository.getFirstByCustomId(customId);
        if (table != null) {
            CustomActivityNoWorriesInfoDto customActivityApplyInfoDto = new CustomActivityNoWorriesInfoDto();
            BeanUtils.copyProperties(table, customActivityApplyInfoDto);
            return customActivityApplyInfoDto;
        }
        return null;
    }

    @Override
    public List<CustomActivityNoWorriesApplyInfoDto> activityLogin(Long customId) {
        // Lists the customer's activity logins from the mapper as DTOs. A null or empty query
        // result gives an empty list, never null.
        List<CustomActivityNoWorriesLoginView> views = customActivityNoWorriesMapper.getActivityLogin(customId);
        if (views != null && views.size() > 0) {
            List<CustomActivityNoWorriesApplyInfoDto> customActivityNoWorriesApplyInfoDtos = new ArrayList<>(views.size());
            for (CustomActivityNoWorriesLoginView view : views) {
                CustomActivityNoWorriesApplyInfoDto customActivityNoWorriesApplyInfoDto = new CustomActivityNoWorriesApplyInfoDto();
                BeanUtils.copyProperties(view, customActivityNoWorriesApplyInfoDto);
                customActivityNoWorriesApplyInfoDtos.add(customActivityNoWorriesApplyInfoDto);
            }
            return customActivityNoWorriesApplyInfoDtos;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Moves the row to APPLY_STATUS, the state realizationApprove accepts. This is allowed only
     * from APPLY_REAL_STATUS or REJECTED_STATUS, with activityStatus 1 and now not after
     * revokeTime (<=, so a claim exactly at the deadline passes). A rejected claim can therefore
     * be filed again until revokeTime; after that, not_permit is thrown.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void applyRealization(CustomActivityNoWorriesApplyEntity entity) throws ServiceException {
        CustomActivityNoWorriesTable table = customActivityNoWorriesRepository.findFirstByCustomId(entity.getCustomId());
        if (table == null) {
            throw new ServiceException("info_not_found");
        }
        //只有激活得活动状态可以申请
        if ((Constants.APPLY_REAL_STATUS.equals(table.getStatus())
                || Constants.REJECTED_STATUS.equals(table.getStatus()))
                && table.getActivityStatus() == 1
                && new Date().getTime() <= table.getRevokeTime().getTime()
        ) {
            table.setModifyTime(new Date());
            table.setStatus(Constants.APPLY_STATUS);
            customActivityNoWorriesRepository.save(table);
        } else {
            throw new ServiceException("not_permit");
        }
    }

    /**
     * Decides a filed claim. An unknown id returns silently instead of throwing. The row's status
     * and activityStatus must both equal APPLY_STATUS; any other state throws not_permit. A
     * decision other than passed or rejected throws system_error before anything is saved.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void realizationApprove(CustomActivityNoWorriesApproveEntity entity) throws Exception {
        CustomActivityNoWorriesTable customActivityNoWorriesTable = this.customActivityNoWorriesRepository.findFirstById(entity.getId());
        if (customActivityNoWorriesTable == null) {
            return;
        }
        if (Constants.APPLY_STATUS.equals(customActivityNoWorriesTable.getStatus())
                && Constants.APPLY_STATUS.equals(customActivityNoWorriesTable.getActivityStatus())) {
            //如果是审批通过
            if (Constants.PASSED_STATUS.equals(entity.getStatus())) {
                // Approval closes the activity and resets both realization flags to pending. That
                // reset lets giveAmountActivity, called after the save, take its credit-deduction
                // branch.
                customActivityNoWorriesTable.setActivityStatus(2);
                customActivityNoWorriesTable.setStatus(Constants.PASSED_STATUS);
                customActivityNoWorriesTable.setRealizationBalanceStatus(Constants.MANAGER_PENDING_STATUS);
                customActivityNoWorriesTable.setRealizationCreditStatus(Constants.MANAGER_PENDING_STATUS);
            } else if (Constants.REJECTED_STATUS.equals(entity.getStatus())) {
                //如果是审批驳回
                customActivityNoWorriesTable.setStatus(Constants.REJECTED_STATUS);
                //判断当前的时间是否大于到期时间,如果大于,则状态为不可执行
                if (new Date().getTime() > customActivityNoWorriesTable.getRevokeTime().getTime()) {
                    // Only a rejection after revokeTime closes the activity. giveAmountActivity
                    // then sees REJECTED with activityStatus 2 and deducts the credit; an earlier
                    // rejection deducts nothing unless revokeTime has passed.
                    customActivityNoWorriesTable.setActivityStatus(2);
                }
                // The rejection mail and notice go out before the row is saved. An exception from
                // either aborts the decision and rolls it back.
                sendRejectedEmail(customActivityNoWorriesTable);
                customActivityNoWorriesTable.setStatus(Constants.REJECTED_STATUS);
            } else {
                throw ServiceException.exception("system_error");
            }
            customActivityNoWorriesTable.setModifyTime(new Date());
            customActivityNoWorriesTable.setNote(entity.getApproveDesc());
            customActivityNoWorriesTable.setApproveTime(new Date());
            customActivityNoWorriesRepository.save(customActivityNoWorriesTable);
            // Runs after the save and may set realizationCreditStatus to processing and
            // revokeStatus to 1 on the same object while queuing the credit deduction. If the
            // finance call fails, its exception rolls the whole decision back.
            this.giveAmountActivity(customActivityNoWorriesTable);
        } else {
            throw ServiceException.exception("not_permit");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(CustomActivityNoWorriesDeleteEntity entity) throws ServiceException {
        // Deletes only the rows whose ids are found; unmatched ids are ignored. info_not_found is
        // thrown only when none of the ids match.
        List<CustomActivityNoWorriesTable> customActivityApplyTables = customActivityNoWorriesRepository
                .findAllByIdIn(entity.getIds());
        if (customActivityApplyTables != null && customActivityApplyTables.size() > 0) {
            customActivityNoWorriesRepository.delete(customActivityApplyTables);
        } else {
            throw ServiceException.exception("info_not_found");
        }
    }

    @Override
    public CustomActivityNoWorriesDto searchSingle(Long id) throws ServiceException {
        // Looks up by the row's own id, not by customId. A missing row throws info_not_found.
        CustomActivityNoWorriesTable table = customActivityNoWorriesRepository.getFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(table);
    }

    /**
     * Ends an active row (activityStatus 1) by setting it to 3; rows in any other state are saved
     * unchanged. If compensation was recorded (compensateStatus above 0 with an amount), the same
     * amount is sent back as negative credit, e.g. 37.5 becomes -37.5. That record carries the
     * revoke note, which names the revokeCredit destination.
     */
    @Override
    public void cancel(Long id) throws ServiceException {
        CustomActivityNoWorriesTable table = customActivityNoWorriesRepository.getFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        if (table.getActivityStatus() == 1) {
            table.setActivityStatus(3);
            //如果已经赔偿完成,则为取消赔偿信用金
            if (table.getCompensateStatus() != null && table.getCompensateStatus() == 2) {
                // compensateStatus 2 marks the revoke as started. The reversal below is sent for
                // any compensateStatus above 0, not only 2.
                table.setRevokeStatus(1);
            }
            // The list holds a single record; giveAmount tags and posts it, and its failure throws
            // before the save below.
            if (table.getCompensateStatus() > 0 && table.getCompensateAmount() != null) {
                List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(3);
                FinanceDepositGiveAddEntity depositGiveAddEntity = new FinanceDepositGiveAddEntity();
                depositGiveAddEntity.setCustomId(table.getCustomId());
                depositGiveAddEntity.setLogin(table.getLogin());
                depositGiveAddEntity.setType(Constants.MANAGER_CREDIT);
                depositGiveAddEntity.setAmount(table.getCompensateAmount().negate());
                depositGiveAddEntity.setGiveContent(String.format("(%d)保本撤销", table.getLogin()));
                depositGiveAddEntity.setNote(CUSTOM_ACTIVITY_NO_WORRIES_REVOKE_CREDIT);
                entities.add(depositGiveAddEntity);
                this.giveAmount(entities);
            }
        }
        customActivityNoWorriesRepository.save(table);
    }

    @Override
    public boolean isParticipateActivity(Long customId) {
        // True for any existing row, whatever its state, so an ended or cancelled row still counts
        // as participation.
        CustomActivityNoWorriesInfoDto dto = this.getInfo(customId);
        return dto != null;
    }

    /**
     * Returns the login a new participant may use. It returns null if the customer already has a
     * row, if selectPermit returns nothing for this customer and login, or if the first returned
     * view fails validViewLogin. Only the first view is checked, so the mapper's ordering decides
     * which one is used.
     */
    @Override
    public CustomActivityHundredLoginView getActivityNoWorriesLogin(Long customId, Long login) {
        //判断是否存在参与
        if (!isParticipateActivity(customId)) {
            //验证是否存在账号拥有
            List<CustomActivityHundredLoginView> views = this.customActivityNoWorriesMapper.selectPermit(customId, login);
            if (views == null || views.isEmpty()) {
                return null;
            }
            CustomActivityHundredLoginView view = views.get(0);
            if (!validViewLogin(view)) {
                return null;
            }
            return view;
        }
        return null;
    }

    /**
     * 验证账号余额、浮动盈亏和信用是否满足活动条件
     */
    private boolean validViewLogin(CustomActivityHundredLoginView view) {
        // Eligible only with a balance of at least 100 and with floating and credit each absent or
        // exactly zero. Example: balance 150, floating null and credit 0 passes; balance 99.99
        // fails; balance 200 with floating -3 fails.
        if (view.getBalance() != null
                && view.getBalance().compareTo(AMOUNT) >= 0
                && (view.getFloating() == null || view.getFloating().compareTo(0F) == 0)
                && (view.getCredit() == null || view.getCredit().compareTo(0F) == 0)
        ) {
            return true;
        }
        return false;
    }

    @Override
    public boolean verify(Long customId, Long agentId) throws ServiceException {
        // True only when the customer has no other activity and the agent passes verifyStamp. If
        // another activity is found, the stamp query is skipped by short-circuit.
        return !verifyOtherActivity(customId) && verifyStamp(agentId);
    }


    @Override
    public boolean verifyOtherActivity(Long customId) throws ServiceException {
        // Counts the customer's activities other than the one coded custom_activity_no_worries.
        // Any positive count means another activity already holds the customer.
        Integer countActivityByNotCode = customInfoService.countActivityByNotCode(customId, "custom_activity_no_worries");
        if (countActivityByNotCode != null && countActivityByNotCode > 0) {
            log.info("service.verifyOtherActivity(" + customId + ") ;verifyOtherActivity is true");
            return true;
        }
        return false;
    }

    @Override
    public boolean verifyStamp(Long agentId) throws ServiceException {
        // A null or zero count from the agent mapper means the agent does not qualify.
        Integer count = customActivityNoWorriesAgentMapper.verifyStamp(agentId);
        if (count != null && count > 0) {
            return true;
        }
        return false;
    }

    @Override
    public CustomActivityNoWorriesConfigEntity getActivityConfig() throws ServiceException {
        // Reads the JSON stored under ACTIVITY_NO_WORRIES_CONFIG_TYPE and parses it with fastjson.
        // A missing config row throws system_error before the try, without logging. Inside the
        // try, the catch also captures the exception thrown for missing times, so parse and
        // validation failures log the same line and both become system_error.
        SysConfigTable sysConfigTable = sysConfigService.getByCode("ACTIVITY_NO_WORRIES_CONFIG_TYPE");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        try {
            CustomActivityNoWorriesConfigEntity entity = JSON.parseObject(sysConfigTable.getValue(),
                    CustomActivityNoWorriesConfigEntity.class);
            if (entity == null || entity.getApplicationStartTime() == null || entity.getApplicationEndTime() == null) {
                throw ServiceException.exception("system_error");
            }
            return entity;
        } catch (Exception e) {
            String error = String.format("ACTIVITY_NO_WORRIES_CONFIG_TYPE value is null");
            log.error(error);
            throw ServiceException.exception("system_error");
        }
    }

    /**
     * 保本活动自动赔偿
     */
    @Scheduled(cron = "0 0 23 ? * *")
    public void automaticCompensate() throws ServiceException {
        // Runs daily at 23:00 (cron fields: seconds, minutes, hours) over the rows
        // findSevenDayActivityEnd returns. An empty or null result skips both the finance call and
        // the update.
        List<CustomActivityNoWorriesBalanceView> customActivityNoWorriesBalanceViews = customActivityNoWorriesMapper
                .findSevenDayActivityEnd();
        if (customActivityNoWorriesBalanceViews != null && customActivityNoWorriesBalanceViews.size() > 0) {
            List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(3);
            for (CustomActivityNoWorriesBalanceView view : customActivityNoWorriesBalanceViews) {
                // Missing equity counts as 0, so such a login is credited the full 100.
                if (view.getEquity() == null) {
                    view.setEquity(0F);
                }
                // Equity of at least 100 needs no compensation: the activity closes (2),
                // compensateStatus becomes 5, revoke is done (2) and the amount is zero. Below 100
                // the shortfall is credited: equity 62.5 gives 100 - 62.5 = 37.5. Both values pass
                // through Float.toString into BigDecimal, so the result is exactly 37.5 rather
                // than the float's binary expansion.
                if (view.getEquity().compareTo(AMOUNT) >= 0) {
                    view.setActivityStatus(2);
                    view.setCompensateStatus(5);
                    view.setRevokeStatus(2);
                    view.setCompensateAmount(BigDecimal.ZERO);
                } else {
                    view.setActivityStatus(1);
                    view.setCompensateStatus(1);
                    view.setCompensateAmount(new BigDecimal(AMOUNT.toString())
                            .subtract(new BigDecimal(view.getEquity().toString())));
                }
                view.setModifyTime(new Date());
                // Only shortfall rows produce finance records. All rows, including zero-amount
                // ones, are written back by updateCompensates.
                if (view.getCompensateStatus() == 1) {
                    FinanceDepositGiveAddEntity depositGiveAddEntity = new FinanceDepositGiveAddEntity();
                    depositGiveAddEntity.setCustomId(view.getCustomId());
                    depositGiveAddEntity.setLogin(view.getLogin());
                    depositGiveAddEntity.setType(Constants.MANAGER_CREDIT);
                    depositGiveAddEntity.setAmount(view.getCompensateAmount());
                    depositGiveAddEntity.setGiveContent(String.format("(%d)保本添加信用", view.getLogin()));
                    depositGiveAddEntity.setNote(CUSTOM_ACTIVITY_NO_WORRIES_COMPENSATE_CREDIT);
                    entities.add(depositGiveAddEntity);
                }
            }
            // Finance is called before the database update. If giveAmount throws,
            // updateCompensates is not reached and the rows keep their previous statuses.
            this.giveAmount(entities);
            this.customActivityNoWorriesMapper.updateCompensates(customActivityNoWorriesBalanceViews);
        }
    }


    /**
     * Also runs daily at 23:00. Every row from findAllRevoke is closed: revoke started,
     * activityStatus 2, credit realization processing and balance realization completed. Its
     * compensateAmount, which must be set because negate() is called on it, is deducted as
     * negative credit with the revoke note. Rows are saved before the finance call, so a failed
     * call throws and the transaction undoes the saves.
     */
    @Transactional(rollbackFor = Exception.class)
    @Scheduled(cron = "0 0 23 ? * *")
    public void automaticRevoke() throws ServiceException {
        List<CustomActivityNoWorriesTable> noWorriesTables = this.customActivityNoWorriesRepository.findAllRevoke();
        if (noWorriesTables != null && noWorriesTables.size() > 0) {
            List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(3);
            for (CustomActivityNoWorriesTable table : noWorriesTables) {
                table.setRevokeStatus(1);
                table.setActivityStatus(2);
                table.setRealizationCreditStatus(Constants.MANAGER_PROCESSING_STATUS);
                table.setRealizationBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
                table.setModifyTime(new Date());

                FinanceDepositGiveAddEntity depositGiveAddEntity = new FinanceDepositGiveAddEntity();
                depositGiveAddEntity.setCustomId(table.getCustomId());
                depositGiveAddEntity.setLogin(table.getLogin());
                depositGiveAddEntity.setType(Constants.MANAGER_CREDIT);
                depositGiveAddEntity.setAmount(table.getCompensateAmount().negate());
                depositGiveAddEntity.setGiveContent(String.format("(%d)保本结束扣除信用", table.getLogin()));
                depositGiveAddEntity.setNote(CUSTOM_ACTIVITY_NO_WORRIES_REVOKE_CREDIT);
                entities.add(depositGiveAddEntity);
            }
            this.customActivityNoWorriesRepository.save(noWorriesTables);
            this.giveAmount(entities);
        }
    }

    /**
     * Parses the payload as FinanceDepositGiveTable, finds the activity row by its customId and
     * marks compensation completed. A null payload or unknown customer is logged and the method
     * returns without throwing.
     */
    @JmsListener(destination = CUSTOM_ACTIVITY_NO_WORRIES_COMPENSATE_CREDIT)
    @Transactional(rollbackFor = Exception.class)
    public void compensateCredit(String content) throws Exception {
        this.log.info(String.format("CUSTOM_ACTIVITY_NO_WORRIES_COMPENSATE_CREDIT,content:%s", content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_NO_WORRIES_COMPENSATE_CREDIT,callbackEntity is null");
            return;
        }
        CustomActivityNoWorriesTable customActivityNoWorriesTable = customActivityNoWorriesRepository
                .findFirstByCustomId(callbackEntity.getCustomId());
        if (customActivityNoWorriesTable == null) {
            log.error("CUSTOM_ACTIVITY_NO_WORRIES_COMPENSATE_CREDIT,customActivityNoWorriesTable is null");
            return;
        }
        customActivityNoWorriesTable.setCompensateStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityNoWorriesRepository.save(customActivityNoWorriesTable);
    }


    /**
     * Handles a withdrawal event for a customer. Only an active row (activityStatus 1) whose
     * revoke is set and not yet 2 is ended, with activity 3 and revoke started. When
     * compensateStatus is 2, the compensateAmount is also reversed as negative credit. Other rows
     * are neither changed nor saved.
     */
    @JmsListener(destination = "CUSTOM_ACTIVITY_NO_WORRIES_WITHDRAW")
    @Transactional(rollbackFor = Exception.class)
    public void callbackWithdraw(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_NO_WORRIES_WITHDRAW,content:%s", content));
        CustomActivityGiveWithdrawEntity callbackEntity = JSON.parseObject(content,
                CustomActivityGiveWithdrawEntity.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_NO_WORRIES_WITHDRAW,callbackEntity is null");
            return;
        }
        CustomActivityNoWorriesTable customActivityNoWorriesTable = customActivityNoWorriesRepository
                .findFirstByCustomId(callbackEntity.getCustomId());
        if (customActivityNoWorriesTable == null) {
            log.error("CUSTOM_ACTIVITY_NO_WORRIES_WITHDRAW,customActivityNoWorriesTable is null");
            return;
        }
        if (customActivityNoWorriesTable.getActivityStatus() != null
                && customActivityNoWorriesTable.getActivityStatus() == 1
                && customActivityNoWorriesTable.getRevokeStatus() != null
                && customActivityNoWorriesTable.getRevokeStatus() != 2
        ) {
            customActivityNoWorriesTable.setActivityStatus(3);
            customActivityNoWorriesTable.setRevokeStatus(1);
            if (customActivityNoWorriesTable.getCompensateStatus() != null
                    && customActivityNoWorriesTable.getCompensateStatus() == 2) {
                List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(3);
                FinanceDepositGiveAddEntity depositGiveAddEntity = new FinanceDepositGiveAddEntity();
                depositGiveAddEntity.setCustomId(customActivityNoWorriesTable.getCustomId());
                depositGiveAddEntity.setLogin(customActivityNoWorriesTable.getLogin());
                depositGiveAddEntity.setType(Constants.MANAGER_CREDIT);
                depositGiveAddEntity.setAmount(customActivityNoWorriesTable.getCompensateAmount().negate());
                depositGiveAddEntity.setGiveContent(
                        String.format("(%d)保本出金撤销", customActivityNoWorriesTable.getLogin()));
                depositGiveAddEntity.setNote(CUSTOM_ACTIVITY_NO_WORRIES_REVOKE_CREDIT);
                entities.add(depositGiveAddEntity);
                this.giveAmount(entities);
            }
            customActivityNoWorriesRepository.save(customActivityNoWorriesTable);
        }
    }

    /**
     * A finished revoke record sets revoke, both realization flags and activityStatus to 2
     * together. cancel, callbackWithdraw and automaticRevoke all write this note.
     */
    @JmsListener(destination = CUSTOM_ACTIVITY_NO_WORRIES_REVOKE_CREDIT)
    @Transactional(rollbackFor = Exception.class)
    public void revokeCredit(String content) throws Exception {
        this.log.info(String.format("CUSTOM_ACTIVITY_NO_WORRIES_REVOKE_CREDIT,content:%s", content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_NO_WORRIES_REVOKE_CREDIT,callbackEntity is null");
            return;
        }
        CustomActivityNoWorriesTable customActivityNoWorriesTable = customActivityNoWorriesRepository
                .findFirstByCustomId(callbackEntity.getCustomId());
        if (customActivityNoWorriesTable == null) {
            log.error("CUSTOM_ACTIVITY_NO_WORRIES_REVOKE_CREDIT,customActivityNoWorriesTable is null");
            return;
        }
        customActivityNoWorriesTable.setRevokeStatus(2);
        customActivityNoWorriesTable.setRealizationCreditStatus(2);
        customActivityNoWorriesTable.setRealizationBalanceStatus(2);
        customActivityNoWorriesTable.setActivityStatus(2);
        customActivityNoWorriesRepository.save(customActivityNoWorriesTable);
    }

    @JmsListener(destination = CUSTOM_ACTIVITY_NO_WORRIES_TRANSFORM_CREDIT)
    @Transactional(rollbackFor = Exception.class)
    public void transformCredit(String content) throws Exception {
        this.log.info(String.format("CUSTOM_ACTIVITY_NO_WORRIES_TRANSFORM_CREDIT,content:%s", content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_NO_WORRIES_TRANSFORM_CREDIT,callbackEntity is null");
            return;
        }
        CustomActivityNoWorriesTable customActivityNoWorriesTable = customActivityNoWorriesRepository
                .findFirstByCustomId(callbackEntity.getCustomId());
        if (customActivityNoWorriesTable == null) {
            log.error("CUSTOM_ACTIVITY_NO_WORRIES_TRANSFORM_CREDIT,customActivityNoWorriesTable is null");
            return;
        }
        customActivityNoWorriesTable.setCompensateStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityNoWorriesRepository.save(customActivityNoWorriesTable);
    }

    @JmsListener(destination = CUSTOM_ACTIVITY_NO_WORRIES_REALIZATION_BALANCE)
    @Transactional(rollbackFor = Exception.class)
    public void realizationBalance(String content) throws Exception {
        this.log.info(String.format("CUSTOM_ACTIVITY_NO_WORRIES_REALIZATION_BALANCE,content:%s", content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_NO_WORRIES_REALIZATION_BALANCE,callbackEntity is null");
            return;
        }
        CustomActivityNoWorriesTable customActivityNoWorriesTable = customActivityNoWorriesRepository
                .findFirstByCustomId(callbackEntity.getCustomId());
        if (customActivityNoWorriesTable == null) {
            log.error("CUSTOM_ACTIVITY_NO_WORRIES_REALIZATION_BALANCE,customActivityNoWorriesTable is null");
            return;
        }
        customActivityNoWorriesTable.setRealizationBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityNoWorriesRepository.save(customActivityNoWorriesTable);
        realizationHandle(customActivityNoWorriesTable);
    }


    @JmsListener(destination = CUSTOM_ACTIVITY_NO_WORRIES_REALIZATION_CREDIT)
    @Transactional(rollbackFor = Exception.class)
    public void realizationCredit(String content) throws Exception {
        this.log.info(String.format("CUSTOM_ACTIVITY_NO_WORRIES_REALIZATION_CREDIT,content:%s", content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_NO_WORRIES_REALIZATION_CREDIT,callbackEntity is null");
            return;
        }
        CustomActivityNoWorriesTable customActivityNoWorriesTable = customActivityNoWorriesRepository
                .findFirstByCustomId(callbackEntity.getCustomId());
        if (customActivityNoWorriesTable == null) {
            log.error("CUSTOM_ACTIVITY_NO_WORRIES_REALIZATION_CREDIT,customActivityNoWorriesTable is null");
            return;
        }
        customActivityNoWorriesTable.setRealizationCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityNoWorriesRepository.save(customActivityNoWorriesTable);
        realizationHandle(customActivityNoWorriesTable);
        if (customActivityNoWorriesTable.getRevokeStatus() < 2) {
            giveAmountActivity(customActivityNoWorriesTable);
        }
    }

    /**
     * 和活动结果等相关信息处理出账
     */
    private void giveAmountActivity(CustomActivityNoWorriesTable table) throws ServiceException {
        // Builds at most two finance records from the row's current flags and posts them in one
        // batch. If neither branch matches, the list stays empty and giveAmount returns without a
        // call. The branches change the passed object but this method does not save it.
        List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(3);

        // While the credit realization is pending, the credit deduction fires when the claim was
        // approved, was rejected after the deadline (activityStatus 2), or revokeTime has passed.
        // It needs compensateAmount to be set and marks credit realization as processing and the
        // revoke as started.
        if (Constants.MANAGER_PENDING_STATUS.equals(table.getRealizationCreditStatus()) && (Constants.PASSED_STATUS.equals(table.getStatus()) ||
                (Constants.REJECTED_STATUS.equals(table.getStatus()) && table.getActivityStatus() == 2) ||
                new Date().getTime() > table.getRevokeTime().getTime())
        ) {
            FinanceDepositGiveAddEntity depositGiveAddEntity = new FinanceDepositGiveAddEntity();
            depositGiveAddEntity.setCustomId(table.getCustomId());
            depositGiveAddEntity.setLogin(table.getLogin());
            depositGiveAddEntity.setType(Constants.MANAGER_CREDIT);
            depositGiveAddEntity.setAmount(table.getCompensateAmount().negate());
            depositGiveAddEntity.setGiveContent(String.format("(%d)保本扣除信用", table.getLogin()));
            depositGiveAddEntity.setNote(CUSTOM_ACTIVITY_NO_WORRIES_REALIZATION_CREDIT);
            table.setRealizationCreditStatus(Constants.MANAGER_PROCESSING_STATUS);
            table.setRevokeStatus(1);

            entities.add(depositGiveAddEntity);
        }

        // After the credit deduction completes for a passed claim, the same compensateAmount is
        // paid in as balance with the balance-realization note. Balance realization moves to
        // processing, so a later call with the same object finds it no longer pending and does not
        // queue it again.
        if (Constants.MANAGER_COMPLETED_STATUS.equals(table.getRealizationCreditStatus())
                && Constants.PASSED_STATUS.equals(table.getStatus())
                && Constants.MANAGER_PENDING_STATUS.equals(table.getRealizationBalanceStatus())
                && Constants.PASSED_STATUS.equals(table.getStatus())
        ) {
            FinanceDepositGiveAddEntity depositGiveAddEntity = new FinanceDepositGiveAddEntity();
            depositGiveAddEntity.setCustomId(table.getCustomId());
            depositGiveAddEntity.setLogin(table.getLogin());
            depositGiveAddEntity.setType(Constants.MANAGER_BALANCE);
            depositGiveAddEntity.setAmount(table.getCompensateAmount());
            depositGiveAddEntity.setGiveContent(String.format("(%d)保本变现入金", table.getLogin()));
            depositGiveAddEntity.setNote(CUSTOM_ACTIVITY_NO_WORRIES_REALIZATION_BALANCE);
            table.setRealizationBalanceStatus(Constants.MANAGER_PROCESSING_STATUS);

            entities.add(depositGiveAddEntity);
        }
        this.giveAmount(entities);
    }

    private void giveAmount(List<FinanceDepositGiveAddEntity> entities) throws ServiceException {
        if (entities == null || entities.isEmpty()) {
            return;
        }
        for (FinanceDepositGiveAddEntity entity : entities) {
            entity.setGiveSource(FinanceGiveEnum.ACTIVITY);
            if (Strings.isNullOrEmpty(entity.getCurrency())) {
                entity.setCurrency("USD");
            }
            entity.setCreditLimit(null);
        }
        BaseResultDto resultDto = this.financeDepositGiveFeignService.adds(entities);
        if (resultDto == null || resultDto.getCode() != 200) {
            log.error("/finance/deposit/give/activity/adds error:" + JSON.toJSONString(resultDto));
            throw ServiceException.exception("system_error");
        }
        if (resultDto.getCode() != 200) {
            throw ServiceException.exception(resultDto.getMsg());
        }
    }

    private CustomActivityNoWorriesDto transform(CustomActivityNoWorriesTable table) {
        CustomActivityNoWorriesDto dto = new CustomActivityNoWorriesDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    /**
     * The revoke counts as finished (2) only when both balance and credit realization are
     * completed. Only the passed object is changed; nothing is saved here.
     */
    private void realizationHandle(CustomActivityNoWorriesTable table) {
        if (Constants.MANAGER_COMPLETED_STATUS.equals(table.getRealizationBalanceStatus())
                && Constants.MANAGER_COMPLETED_STATUS.equals(table.getRealizationCreditStatus())) {
            table.setRevokeStatus(2);
        }
    }

    /**
     * 驳回的邮件
     */
    private void sendRejectedEmail(CustomActivityNoWorriesTable table) throws ServiceException {
        // Builds the rejection mail and sends it, then queues a WEB_NOTICE_PUT_RECORD message
        // pairing the same mail entity with the row's cId. Either step throwing aborts the
        // rejection.
        SysEmailSendEntity sysEmailSendEntity = createSendEmailSysEmailEntity(table);
        this.emailService.sendEmail(sysEmailSendEntity);
        WebNoticeRecordAndEmailMqEntity mqEntity = new WebNoticeRecordAndEmailMqEntity(sysEmailSendEntity, table.getCId());
        mqSendService.send("WEB_NOTICE_PUT_RECORD", mqEntity);
    }

    /**
     * 创建邮件实体
     */
    private SysEmailSendEntity createSendEmailSysEmailEntity(CustomActivityNoWorriesTable table) throws ServiceException {
        // The customer record supplies the recipient address and the name for V_NAME_V;
        // V_DATE_TIME_V gets the current formatted time. The CN or EN template is chosen by the
        // country stored on the activity row at application time, not by the customer's current
        // country.
        CustomInfoTable customInfoTable = customInfoService.getFirstByCustomId(table.getCustomId());
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        Map<String, String> map = new HashMap<>(2);
        map.put("V_DATE_TIME_V", DateUtil.formatTime());
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.ACTIVITY_NO_WORRIES_SEND);
        if (CountryUtil.isCN(table.getCountry())) {
            sysEmailSendEntity.setTemplateName("ACTIVITY_NO_WORRIES_SEND_CN");
        } else {
            sysEmailSendEntity.setTemplateName("ACTIVITY_NO_WORRIES_SEND_EN");
        }
        sysEmailSendEntity.setMap(map);
        return sysEmailSendEntity;
    }
}
