/*
 * Runs one customer activity from application to payout, keeping each participant's record in the
 * repository and driving the customer's login, the finance service and a message queue around it.
 * An application saves a record in APPLY status, moves the login to a configured group, disables
 * it and closes functions "1,2,3,6". A sales decision either grants the fixed amount as credit or
 * restores the login. A ten-minute job re-enables approved logins once the activity has started.
 * After the activity ends the customer asks for realization, which sends a close-trade message. An
 * admin approval then sends credit and balance adjustments to the finance service, and two JMS
 * callbacks mark each adjustment done; the login is restored only once both are done. Every step
 * reads its windows and allowed agent ids from a JSON system config through getActivityConfig.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.CustomActivityHundredEliteAgentVipDailyMapper;
import com.crm.activity.dao.mapper.CustomActivityHundredEliteAgentVipMapper;
import com.crm.activity.dao.repository.CustomActivityHundredEliteAgentVipRepository;
import com.crm.activity.dao.repository.CustomInfoRepository;
import com.crm.activity.service.CustomActivityHundredEliteAgentVipService;
import com.crm.activity.service.CustomLoginService;
import com.crm.activity.service.FinanceDepositGiveFeignService;
import com.crm.activity.service.SysConfigService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentApplyInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentRankingDto;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentApplyEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentRankingListEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentSearchEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateGroupTypeEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateStatusEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.risk.close.trade.record.RiskCloseTradeRecordAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredEliteAgentVipDailyTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredEliteAgentVipTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;
import com.crm.rely.backend.core.pojo.table.RiskCloseTradeRecordTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredAgentView;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredEliteAgentVipBalanceView;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredLoginView;
import com.crm.rely.backend.core.pojo.view.TradeView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.FloatFormat;
import com.crm.rely.backend.util.FormatPage;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class CustomActivityHundredEliteAgentVipServiceImpl implements CustomActivityHundredEliteAgentVipService {
    /**
     * Uses log4j; the realization listeners log each incoming message body before parsing it.
     */
    private static final Logger log = Logger.getLogger(CustomActivityHundredEliteAgentVipServiceImpl.class);

    /**
     * The amount stored as amountGive on each new record; salesApprove later passes that stored
     * value, not this constant, to the finance service.
     */
    private static final BigDecimal GIVE_AMOUNT = new BigDecimal(200);
    /**
     * JMS destination read by realizationBalance; giveAmountRealization also puts this same string
     * in the note of each balance adjustment.
     */
    private static final String CUSTOM_ACTIVITY_HUNDRED_ELITE_AGENT_REALIZATION_BALANCE = "CUSTOM_ACTIVITY_HUNDRED.ELITE_AGENT_VIP.REALIZATION_BALANCE";
    /**
     * JMS destination read by realizationCredit; giveAmountRealization puts the same string in the
     * note of the credit deduction.
     */
    private static final String CUSTOM_ACTIVITY_HUNDRED_ELITE_AGENT_REALIZATION_CREDIT = "CUSTOM_ACTIVITY_HUNDRED.ELITE_AGENT_VIP.REALIZATION_CREDIT";
    /**
     * JMS destination read by closeTrade; mqCloseTrade puts the same string in the note of the
     * risk close-trade request.
     */
    private static final String CUSTOM_ACTIVITY_HUNDRED_ELITE_AGENT_CLOSE_TRADE = "CUSTOM_ACTIVITY_HUNDRED.ELITE_AGENT_VIP.CLOSE_TRADE";

    @Autowired
    private CustomActivityHundredEliteAgentVipRepository customActivityHundredEliteAgentVipRepository;
    @Autowired
    private CustomActivityHundredEliteAgentVipMapper customActivityHundredEliteAgentVipMapper;
    @Autowired
    private CustomLoginService customLoginService;
    @Autowired
    private CustomInfoRepository customInfoRepository;
    @Autowired
    private FinanceDepositGiveFeignService financeDepositGiveFeignService;
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private MqSendService mqSendService;
    @Autowired
    private CustomActivityHundredEliteAgentVipDailyMapper customActivityHundredEliteAgentVipDailyMapper;

    /**
     * Runs in one transaction that rolls back on any exception, so a failure in a later
     * login-service call also undoes the saved record, as far as that call joins the transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void applyActivity(CustomActivityHundredEliteAgentAddEntity entity) throws ServiceException {
        // getInfo finds a record only in PASSED or APPLY status, so a customer whose earlier
        // record has any other status may apply again.
        CustomActivityHundredEliteAgentInfoDto info = getInfo(entity.getCustomId());
        if (info != null) {
            String error = String.format("customId-%d:活动已存在申请", entity.getCustomId());
            log.info(error);
            throw ServiceException.exception("activity_apply_exist_error");
        }
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(entity.getCustomId());
        if (customInfoTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        // Returns null both when the customer already takes part and when the login fails the
        // type, balance or agent checks, and all of these end in not_permit.
        CustomActivityHundredLoginView activityHundredLoginView = getActivityHundredLogin(entity.getCustomId(), entity.getLogin());
        if (activityHundredLoginView == null) {
            throw ServiceException.exception("not_permit");
        }

        // getActivityConfig throws system_error when any window or the agent id list is missing,
        // so the time checks below never see a null date.
        CustomActivityHundredEliteAgentConfigEntity customActivityHundredEliteAgentConfigEntity = getActivityConfig();
        Date time = new Date();
        // Both bounds are inclusive: a request made exactly at the start or end millisecond of the
        // application window is accepted.
        if (time.getTime() < customActivityHundredEliteAgentConfigEntity.getApplicationStartTime().getTime() ||
                time.getTime() > customActivityHundredEliteAgentConfigEntity.getApplicationEndTime().getTime()) {
            throw ServiceException.exception("activity_end_time");
        }

        // Read before the record is built, so a missing or non-numeric group config stops the
        // application before anything is saved.
        long groupType = getActivityGroupType(entity.getCustomId());
        //hundredActivity
        CustomActivityHundredEliteAgentVipTable table = new CustomActivityHundredEliteAgentVipTable();
        table.setCId(customInfoTable.getCId());
        table.setCustomId(entity.getCustomId());
        table.setName(CustomInfoUtil.getName(customInfoTable));
        table.setCountry(customInfoTable.getCountry());
        table.setCountryEnName(customInfoTable.getCountryEnName());
        table.setCountryName(customInfoTable.getCountryName());
        table.setLogin(activityHundredLoginView.getLogin());
        table.setPlatform(activityHundredLoginView.getPlatform());
        table.setCurrency(activityHundredLoginView.getCurrency());
        table.setAgentId(customInfoTable.getAgentId());
        // Initial states: APPLY for the application, pending for both realization parts, and
        // validStatus 0 so the scheduled job can later find this record once it is approved.
        table.setAmountGive(GIVE_AMOUNT);
        table.setStatus(Constants.APPLY_STATUS);
        table.setRealizationStatus(Constants.APPLY_REAL_STATUS);
        table.setRealizationCreditStatus(Constants.MANAGER_PENDING_STATUS);
        table.setRealizationBalanceStatus(Constants.MANAGER_PENDING_STATUS);
        table.setValidStatus(0);
        // Keeps the login's current group so a rejection or a finished realization can move the
        // login back to it.
        table.setOldGroupType(activityHundredLoginView.getGroupType());
        table.setGroupType(groupType);

        table.setAddIp(entity.getAddIp());
        table.setAddTime(entity.getAddTime());
        table.setAddUser(entity.getAddUser());
        // Activity dates are copied from the config at apply time; salesApprove copies them again,
        // so a config change between the two steps is picked up on approval.
        table.setActivityStartTime(customActivityHundredEliteAgentConfigEntity.getActivityStartTime());
        table.setActivityEndTime(customActivityHundredEliteAgentConfigEntity.getActivityEndTime());
        // Saved before the login changes; the order only matters within this transaction, which
        // rolls back the save if a later call throws.
        customActivityHundredEliteAgentVipRepository.save(table);

        //修改组
        updateLoginGroupType(table, groupType);
        //登录关闭
        closeLoginValid(table, 0);
        //关闭功能
        customLoginService.updateCloseFunctions(table.getLogin(), String.format("%s,%s,%s,%s", "1", "2", "3", "6"), 1);
    }


    /**
     * Counts first and runs the list query only when the count is positive, so an empty result
     * never runs the second query.
     */
    @Override
    public ResultWithPagerDto<CustomActivityHundredEliteAgentDto> pageList(CustomActivityHundredEliteAgentSearchEntity entity) throws ServiceException {
        Integer count = customActivityHundredEliteAgentVipMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            List<CustomActivityHundredEliteAgentDto> pageList = getList(entity);
            return ResultWithPagerDto.success(pageDto, pageList);
        }
        return ResultWithPagerDto.success(pageDto);
    }

    @Override
    public List<CustomActivityHundredEliteAgentDto> getList(CustomActivityHundredEliteAgentSearchEntity entity) throws ServiceException {
        // Each view is copied field by field by name into a DTO; properties the DTO lacks are
        // dropped, and a null or empty result gives an empty list.
        List<CustomActivityHundredAgentView> views = customActivityHundredEliteAgentVipMapper.pageList(entity);
        if (views != null && views.size() > 0) {
            List<CustomActivityHundredEliteAgentDto> customActivityHundredDtos = new ArrayList<>(views.size());
            CustomActivityHundredEliteAgentDto dto;
            for (CustomActivityHundredAgentView view : views) {
                dto = new CustomActivityHundredEliteAgentDto();
                BeanUtils.copyProperties(view, dto);
                customActivityHundredDtos.add(dto);
            }
            return customActivityHundredDtos;
        }
        return new ArrayList<>();
    }

    /**
     * Approves or rejects a pending application; only records still in APPLY status may be
     * decided.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void salesApprove(CustomActivityHundredApproveEntity entity) throws Exception {
        //审核中申请table
        CustomActivityHundredEliteAgentVipTable table = customActivityHundredEliteAgentVipRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        if (!Constants.APPLY_STATUS.equals(table.getStatus())) {
            throw ServiceException.exception("cannot_appove");
        }
        //活动config
        CustomActivityHundredEliteAgentConfigEntity customActivityHundredEliteAgentConfigEntity = getActivityConfig();
        // Spring's copyProperties copies every matching readable property of the approval entity
        // onto the stored record, nulls included, so the status tested below is the one the
        // approval carried.
        BeanUtils.copyProperties(entity, table);
        // The activity dates are refreshed from the current config after the copy, so the approval
        // entity cannot overwrite them.
        table.setActivityStartTime(customActivityHundredEliteAgentConfigEntity.getActivityStartTime());
        table.setActivityEndTime(customActivityHundredEliteAgentConfigEntity.getActivityEndTime());
        customActivityHundredEliteAgentVipRepository.save(table);
        // On PASSED the stored amountGive goes to the finance service as MANAGER_CREDIT; the login
        // stays disabled until the scheduled job sees the activity has started.
        if (Constants.PASSED_STATUS.equals(table.getStatus())) {
            //赠送
            giveAmount(table, Constants.MANAGER_CREDIT);
        } else {
            //修改返回的组
            updateLoginGroupType(table, table.getOldGroupType());
            // On any other status the login is put back into its original group, made valid again,
            // and functions "1,2,3,6" are reopened with flag 0, undoing what applyActivity did.
            closeLoginValid(table, 1);
            customLoginService.updateCloseFunctions(table.getLogin(), String.format("%s,%s,%s,%s", "1", "2", "3", "6"), 0);
        }
    }

    /**
     * Returns null when the customer has no PASSED or APPLY record; otherwise copies the record
     * and adds the four config windows for display, reading the config again on each call.
     */
    @Override
    public CustomActivityHundredEliteAgentInfoDto getInfo(Long customId) throws ServiceException {
        List<Integer> status = new ArrayList<>(2);
        status.add(Constants.PASSED_STATUS);
        status.add(Constants.APPLY_STATUS);
        CustomActivityHundredEliteAgentVipTable table = customActivityHundredEliteAgentVipRepository.getFirstByCustomIdAndStatusIn(customId, status);
        if (table != null) {
            CustomActivityHundredEliteAgentInfoDto customActivityApplyInfoDto = new CustomActivityHundredEliteAgentInfoDto();
            BeanUtils.copyProperties(table, customActivityApplyInfoDto);
            CustomActivityHundredEliteAgentConfigEntity customActivityHundredEliteAgentConfigEntity = getActivityConfig();
            customActivityApplyInfoDto.setShowApplicationEndTime(customActivityHundredEliteAgentConfigEntity.getApplicationEndTime());
            customActivityApplyInfoDto.setShowApplicationStartTime(customActivityHundredEliteAgentConfigEntity.getApplicationStartTime());
            customActivityApplyInfoDto.setShowActivityEndTime(customActivityHundredEliteAgentConfigEntity.getActivityEndTime());
            customActivityApplyInfoDto.setShowActivityStartTime(customActivityHundredEliteAgentConfigEntity.getActivityStartTime());
            return customActivityApplyInfoDto;
        }

        return null;
    }

    /**
     * Lists the customer's logins that could join: type 5 or 6, balance and floating profit both
     * null or within plus or minus 0.0001, and an agent id in the config list.
     */
    @Override
    public List<CustomActivityHundredEliteAgentApplyInfoDto> activityLogin(Long customId) throws ServiceException {
        List<CustomActivityHundredLoginView> views = customActivityHundredEliteAgentVipMapper.getActivityLogin(customId);
        if (views != null && views.size() > 0) {
            // The config is read only when at least one login exists, so a customer with no logins
            // gets an empty list even while the config is missing.
            CustomActivityHundredEliteAgentConfigEntity customActivityHundredEliteAgentConfigEntity = getActivityConfig();
            if (customActivityHundredEliteAgentConfigEntity.getAgentIds() == null) {
                throw ServiceException.exception("system_error");
            }
            CustomActivityHundredEliteAgentApplyInfoDto customActivityHundredApplyInfoDto;
            List<CustomActivityHundredEliteAgentApplyInfoDto> customActivityHundredApplyInfoDtos = new ArrayList<>(views.size());
            for (CustomActivityHundredLoginView view : views) {
                // Example: a balance of 0.00005 and a null floating value pass, while a balance of
                // 0.01 or a floating value of -0.5 removes the login from the list.
                if ((view.getType().equals(5) || view.getType().equals(6)) &&
                        (view.getBalance() == null || (view.getBalance().floatValue() <= 0.0001 && view.getBalance().floatValue() >= -0.0001)) &&
                        (view.getFloating() == null || (view.getFloating().floatValue() <= 0.0001 && view.getFloating().floatValue() >= -0.0001)) &&
                        customActivityHundredEliteAgentConfigEntity.getAgentIds().contains(view.getAgentId())) {
                    customActivityHundredApplyInfoDto = new CustomActivityHundredEliteAgentApplyInfoDto();
                    BeanUtils.copyProperties(view, customActivityHundredApplyInfoDto);
                    // A null balance is shown as 0.0 so callers always get a number.
                    if (customActivityHundredApplyInfoDto.getBalance() == null) {
                        customActivityHundredApplyInfoDto.setBalance(0.0f);
                    }
                    customActivityHundredApplyInfoDtos.add(customActivityHundredApplyInfoDto);
                }
            }
            return customActivityHundredApplyInfoDtos;

        }
        return new ArrayList<>();
    }

    /**
     * Deletes every record whose id is in the list and ignores the ids that match nothing; for ids
     * [1, 2, 99] with only 1 and 2 stored, two records go and no error is raised.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(CustomActivityHundredEliteAgentDeleteEntity entity) throws ServiceException {
        List<CustomActivityHundredEliteAgentVipTable> customActivityApplyTables = customActivityHundredEliteAgentVipRepository.findAllByIdIn(entity.getIds());
        if (customActivityApplyTables != null && customActivityApplyTables.size() > 0) {
            customActivityHundredEliteAgentVipRepository.delete(customActivityApplyTables);
        } else {
            // Only an id list matching no record at all gives info_not_found.
            throw ServiceException.exception("info_not_found");
        }
    }

    @Override
    public CustomActivityHundredEliteAgentDto searchSingle(Long id) throws ServiceException {
        CustomActivityHundredEliteAgentVipTable table = customActivityHundredEliteAgentVipRepository.getFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(table);
    }


    /**
     * True when getInfo finds a PASSED or APPLY record for the customer.
     */
    @Override
    public boolean isParticipateActivity(Long customId) throws ServiceException {
        CustomActivityHundredEliteAgentInfoDto dto = getInfo(customId);
        return !(dto == null);
    }

    /**
     * Checks the one login used for an application; a customer who already takes part gets null
     * without a query.
     */
    @Override
    public CustomActivityHundredLoginView getActivityHundredLogin(Long customId, Long login) throws ServiceException {
        if (isParticipateActivity(customId)) {
            return null;
        } else {
            // The match must be unique: zero or several rows both give null.
            List<CustomActivityHundredLoginView> views = customActivityHundredEliteAgentVipMapper.selectPermit(customId, login);
            CustomActivityHundredEliteAgentConfigEntity customActivityHundredEliteAgentConfigEntity = getActivityConfig();
            if (customActivityHundredEliteAgentConfigEntity.getAgentIds() == null) {
                throw ServiceException.exception("system_error");
            }
            if (views != null && views.size() == 1) {
                CustomActivityHundredLoginView view = views.get(0);
                // Unlike activityLogin, this check allows any balance at or below zero, negatives
                // included, and does not look at floating profit.
                if ((view.getType().equals(5) || view.getType().equals(6)) &&
                        (view.getBalance() == null || view.getBalance() <= (float) 0) &&
                        customActivityHundredEliteAgentConfigEntity.getAgentIds().contains(view.getAgentId())) {
                    return view;
                }
                return null;
            }
            return null;
        }
    }


    /**
     * True only when the agent is in the config's agent list and the country is not in its
     * comma-separated country list, so that list excludes countries.
     */
    @Override
    public boolean verifyIsPermit(Long agentId, String country) throws ServiceException {
        // A null agent or an empty country is never permitted, and no config is read in that case.
        if (agentId == null || Strings.isNullOrEmpty(country)) {
            return false;
        }
        CustomActivityHundredEliteAgentConfigEntity customActivityHundredEliteAgentConfigEntity = getActivityConfig();
        if (customActivityHundredEliteAgentConfigEntity.getAgentIds() != null &&
                customActivityHundredEliteAgentConfigEntity.getAgentIds().contains(agentId)) {
            // Example: with countrys "A,B", country "B" gives false and "C" gives true; entries
            // are compared exactly as split, spaces included.
            if (!Strings.isNullOrEmpty(customActivityHundredEliteAgentConfigEntity.getCountrys()) &&
                    Arrays.asList(customActivityHundredEliteAgentConfigEntity.getCountrys().split(",")).contains(country)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * A customer may only claim realization on their own record, once it is PASSED and the
     * activity end time has been reached.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void applyRealization(CustomActivityHundredEliteAgentApplyEntity entity) throws ServiceException {
        CustomActivityHundredEliteAgentVipTable table = customActivityHundredEliteAgentVipRepository.findFirstById(entity.getId());
        // An unknown id and someone else's record give the same info_not_found error, so callers
        // cannot tell the two apart.
        if (table == null || !table.getCustomId().equals(entity.getCustomId())) {
            throw new ServiceException("info_not_found");
        }
        if (Constants.PASSED_STATUS.equals(table.getStatus()) && new Date().getTime() >= table.getActivityEndTime().getTime()) {
            table.setRealizationStatus(Constants.APPLY_STATUS);
            customActivityHundredEliteAgentVipRepository.save(table);
            // Marks close-trade as processing, sends the close-trade request and disables the
            // login, so no trading takes place while the admin reviews.
            applyRealizationHandle(table);
        } else {
            throw new ServiceException("not_permit");
        }
    }

    /**
     * Admin decision on a realization: works on a balance view that carries credit and balance
     * amounts and saves it through updateRealization.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approveRealization(CustomActivityHundredEliteAgentApproveEntity entity) throws Exception {
        CustomActivityHundredEliteAgentVipBalanceView view = customActivityHundredEliteAgentVipMapper.findOneMonthRealization(entity.getId());
        if (view == null) {
            throw ServiceException.exception("info_not_found");
        }
        // The flag is true when the admin's status is PASSED; giveAmountRealization resets the
        // whole balance when it is false and adjusts it only past the limits when it is true.
        boolean rejected = Constants.PASSED_STATUS.equals(entity.getStatus());
        if (rejected) {
            view.setRealizationStatus(Constants.PASSED_STATUS);
        } else {
            view.setRealizationStatus(Constants.REJECTED_STATUS);
        }
        view.setApproveDesc(entity.getApproveDesc());
        // Sends the finance adjustments before anything is saved, so a failed finance call throws
        // and rolls back this decision.
        giveAmountRealization(view, rejected);
        // The credit status has just been set to processing, so the login is normally restored
        // later by the callbacks rather than here.
        applyRealizationComplete(view);
        customActivityHundredEliteAgentVipMapper.updateRealization(view);
    }

    /**
     * fixedDelay counts ten minutes (600000 ms) from the end of the previous run, so runs never
     * overlap.
     */
    @Scheduled(fixedDelay = 10 * 60 * 1000)
    @Transactional(rollbackFor = Exception.class)
    public void automaticLoginValid() throws ServiceException {
        // Picks approved records whose activity has started and whose login has not yet been
        // re-enabled.
        List<CustomActivityHundredEliteAgentVipTable> tables = customActivityHundredEliteAgentVipRepository.findAllByActivityStartTimeLessThanEqualAndStatusAndValidStatus(new Date(), Constants.PASSED_STATUS, 0);
        // The list version re-enables the logins with valid 1 and sets validStatus to 1 on each
        // record, so the save below stops the same records being picked again.
        closeLoginValid(tables, 1);
        customActivityHundredEliteAgentVipRepository.save(tables);
    }

    /**
     * Finance callback for the balance adjustment; a body that parses to null or a customer
     * without a PASSED record is logged and dropped, with no retry.
     */
    @JmsListener(destination = CUSTOM_ACTIVITY_HUNDRED_ELITE_AGENT_REALIZATION_BALANCE)
    @Transactional(rollbackFor = Exception.class)
    public void realizationBalance(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_BALANCE,content:%s", content));
        // The body is parsed as a finance give record; only its customId is used to find the
        // activity record.
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_BALANCE,callbackEntity is null");
            return;
        }
        // Looks the record up by customer, not by the given id, so it relies on the customer
        // having a single PASSED record.
        CustomActivityHundredEliteAgentVipTable customActivityHundredTable = customActivityHundredEliteAgentVipRepository.findFirstByCustomIdAndStatusIn(callbackEntity.getCustomId(), Arrays.asList(Constants.PASSED_STATUS));
        if (customActivityHundredTable == null) {
            log.error("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_BALANCE,customActivityHundredTable is null");
            return;
        }
        // Marks the balance part done, then checks whether the credit part is also done so the
        // login can be restored. The record is the customer's PASSED record, found by customId.
        customActivityHundredTable.setRealizationBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);

        customActivityHundredEliteAgentVipRepository.save(customActivityHundredTable);
        applyRealizationComplete(customActivityHundredTable);

    }

    /**
     * Finance callback for the credit deduction; it mirrors realizationBalance but sets the credit
     * status instead.
     */
    @JmsListener(destination = CUSTOM_ACTIVITY_HUNDRED_ELITE_AGENT_REALIZATION_CREDIT)
    @Transactional(rollbackFor = Exception.class)
    public void realizationCredit(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_CREDIT,content:%s", content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_CREDIT,callbackEntity is null");
            return;
        }
        CustomActivityHundredEliteAgentVipTable customActivityHundredTable = customActivityHundredEliteAgentVipRepository.findFirstByCustomIdAndStatusIn(callbackEntity.getCustomId(), Arrays.asList(Constants.PASSED_STATUS));
        if (customActivityHundredTable == null) {
            log.error("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_CREDIT,customActivityHundredTable is null");
            return;
        }
        // Marks the credit part done, then checks whether the balance part is also done so the
        // login can be restored. The record is the customer's PASSED record, found by customId.
        customActivityHundredTable.setRealizationCreditStatus(Constants.MANAGER_COMPLETED_STATUS);

        customActivityHundredEliteAgentVipRepository.save(customActivityHundredTable);
        applyRealizationComplete(customActivityHundredTable);
    }

    /**
     * Callback for the close-trade request sent by mqCloseTrade; it finds the record by login in
     * any status and marks close-trade completed.
     */
    @Transactional(rollbackFor = Exception.class)
    @JmsListener(destination = CUSTOM_ACTIVITY_HUNDRED_ELITE_AGENT_CLOSE_TRADE)
    public void closeTrade(String content) throws Exception {
        // A body that parses to null, or a login with no record, is logged with the raw body and
        // ignored.
        RiskCloseTradeRecordTable riskCloseTradeRecordTable = JSON.parseObject(content, RiskCloseTradeRecordTable.class);
        if (riskCloseTradeRecordTable == null) {
            log.error(String.format("CUSTOM_ACTIVITY_HUNDRED_CLOSE_TRADE,content:%s", content));
            return;
        }
        CustomActivityHundredEliteAgentVipTable customActivityHundredTable = customActivityHundredEliteAgentVipRepository.findFirstByLogin(riskCloseTradeRecordTable.getLogin());
        if (customActivityHundredTable == null) {
            log.error(String.format("CUSTOM_ACTIVITY_HUNDRED_CLOSE_TRADE,content:%s", content));
            return;
        }
        customActivityHundredTable.setCloseTradeStatus(Constants.MANAGER_COMPLETED_STATUS);

        customActivityHundredEliteAgentVipRepository.save(customActivityHundredTable);
    }

    /**
     * 审核通过后赠送活动赠金
     */
    private void giveAmount(CustomActivityHundredEliteAgentVipTable customActivityHundredTable, int giveType) throws ServiceException {
        FinanceDepositGiveAddEntity financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
        financeDepositGiveAddEntity.setCustomId(customActivityHundredTable.getCustomId());
        financeDepositGiveAddEntity.setLogin(customActivityHundredTable.getLogin());
        // Callers pass MANAGER_CREDIT, so the approval amount arrives as credit rather than as
        // balance.
        financeDepositGiveAddEntity.setType(giveType);
        financeDepositGiveAddEntity.setAmount(customActivityHundredTable.getAmountGive());
        financeDepositGiveAddEntity.setGiveContent("迎新活动200赠金，审核通过赠送");
        // Goes through the single-item call, which throws with the finance service's own message
        // when its code is not 200.
        giveAmount(financeDepositGiveAddEntity);

    }

    /**
     * Builds the finance adjustments for a realization decision and records each part's status on
     * the view; parts that send an adjustment become processing and wait for a callback.
     */
    private void giveAmountRealization(CustomActivityHundredEliteAgentVipBalanceView view, boolean rejected) throws ServiceException {
        List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(2);
        //扣除信用
        //hundred 信用
        FinanceDepositGiveAddEntity hundredCredit = new FinanceDepositGiveAddEntity();
        hundredCredit.setCustomId(view.getCustomId());
        hundredCredit.setLogin(view.getLogin());
        hundredCredit.setType(Constants.MANAGER_CREDIT);
        // The full credit is always taken back; for a credit of 200 the amount sent is -200.
        hundredCredit.setAmount(BigDecimal.valueOf(view.getCredit()).negate());
        hundredCredit.setGiveContent(String.format("(%d)迎新活动(代理)200变现扣除信用:%.2f", view.getLogin(), view.getCredit()));
        hundredCredit.setNote(CUSTOM_ACTIVITY_HUNDRED_ELITE_AGENT_REALIZATION_CREDIT);
        entities.add(hundredCredit);
        view.setRealizationCreditStatus(Constants.MANAGER_PROCESSING_STATUS);
        // The false branch zeroes the balance: a balance of 150 becomes an adjustment of -150.
        if (!rejected) {
            //扣除余额 拒绝
            FinanceDepositGiveAddEntity hundredTransformCredit = new FinanceDepositGiveAddEntity();
            hundredTransformCredit.setCustomId(view.getCustomId());
            hundredTransformCredit.setLogin(view.getLogin());
            hundredTransformCredit.setType(Constants.MANAGER_BALANCE);
            hundredTransformCredit.setAmount(BigDecimal.valueOf(view.getBalance()).negate());
            hundredTransformCredit.setGiveContent(String.format("(%d)迎新活动(代理)200赠金,拒绝余额置0,balance:%.2f", view.getLogin(), hundredTransformCredit.getAmount().doubleValue()));
            hundredTransformCredit.setNote(CUSTOM_ACTIVITY_HUNDRED_ELITE_AGENT_REALIZATION_BALANCE);
            entities.add(hundredTransformCredit);
            view.setRealizationBalanceStatus(Constants.MANAGER_PROCESSING_STATUS);
        } else if (view.getBalance() != null && (view.getBalance() > 200 || view.getBalance() < 0)) {
            //扣除余额 通过
            FinanceDepositGiveAddEntity hundredTransformCredit = new FinanceDepositGiveAddEntity();
            hundredTransformCredit.setCustomId(view.getCustomId());
            hundredTransformCredit.setLogin(view.getLogin());
            hundredTransformCredit.setType(Constants.MANAGER_BALANCE);
            if (view.getBalance() > 100) {
                hundredTransformCredit.setAmount(new BigDecimal(200).subtract(BigDecimal.valueOf(view.getBalance())));
            }else {
                hundredTransformCredit.setAmount(BigDecimal.valueOf(view.getBalance()).negate());
            }
            hundredTransformCredit.setGiveContent(String.format("(%d)迎新活动（代理）200赠金,同意计算余额,balance:%.2f", view.getLogin(), hundredTransformCredit.getAmount().doubleValue()));
            hundredTransformCredit.setNote(CUSTOM_ACTIVITY_HUNDRED_ELITE_AGENT_REALIZATION_BALANCE);
            entities.add(hundredTransformCredit);
            view.setRealizationBalanceStatus(Constants.MANAGER_PROCESSING_STATUS);
        } else {
            // A balance from 0 to 200, or a null one, needs no adjustment, so the balance part is
            // completed at once and only the credit callback is awaited.
            view.setRealizationBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
        }
        // All adjustments go in one batch call, so the credit and balance changes are sent
        // together.
        giveAmount(entities);
    }

    /**
     * Sets the fields shared by every activity give: source ACTIVITY, currency USD and no credit
     * limit; a null reply becomes system_error.
     */
    private void giveAmount(FinanceDepositGiveAddEntity financeDepositGiveAddEntity) throws ServiceException {
        financeDepositGiveAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
        financeDepositGiveAddEntity.setCurrency("USD");
        financeDepositGiveAddEntity.setCreditLimit(null);
        BaseResultDto resultDto = financeDepositGiveFeignService.add(financeDepositGiveAddEntity);
        if (resultDto == null) {
            throw ServiceException.exception("system_error");
        }
        if (resultDto.getCode() != 200) {
            throw ServiceException.exception(resultDto.getMsg());
        }
    }

    /**
     * Same defaults as the single version, applied to each entity before one batch request.
     */
    private void giveAmount(List<FinanceDepositGiveAddEntity> entities) throws ServiceException {
        for (FinanceDepositGiveAddEntity entity : entities) {
            entity.setGiveSource(FinanceGiveEnum.ACTIVITY);
            entity.setCurrency("USD");
            entity.setCreditLimit(null);
        }
        BaseResultDto resultDto = financeDepositGiveFeignService.adds(entities);
        // Any reply other than code 200, or no reply, is logged as JSON and turned into
        // system_error.
        if (resultDto == null || resultDto.getCode() != 200) {
            log.error("/finance/deposit/give/activity/adds error:" + JSON.toJSONString(resultDto));
            throw ServiceException.exception("system_error");
        }
        if (resultDto.getCode() != 200) {
            throw ServiceException.exception(resultDto.getMsg());
        }
    }

    /**
     * Moves the record's login to the given group, passing the record's modify ip, time and user
     * as they currently stand.
     */
    private void updateLoginGroupType(CustomActivityHundredEliteAgentVipTable customActivityHundredTable, Long groupType) throws ServiceException {
        CustomLoginUpdateGroupTypeEntity customLoginUpdateGroupTypeEntity = new CustomLoginUpdateGroupTypeEntity();
        customLoginUpdateGroupTypeEntity.setGroupType(groupType);
        customLoginUpdateGroupTypeEntity.setLogin(customActivityHundredTable.getLogin());
        customLoginUpdateGroupTypeEntity.setModifyIp(customActivityHundredTable.getModifyIp());
        customLoginUpdateGroupTypeEntity.setModifyTime(customActivityHundredTable.getModifyTime());
        customLoginUpdateGroupTypeEntity.setModifyUser(customActivityHundredTable.getModifyUser());
        customLoginService.updateGroupType(customLoginUpdateGroupTypeEntity);
    }

    private CustomActivityHundredEliteAgentDto transform(CustomActivityHundredEliteAgentVipTable table) {
        CustomActivityHundredEliteAgentDto dto = new CustomActivityHundredEliteAgentDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    /**
     * Reads the target group from config code ACTIVITY_HUNDRED_GROUP_TYPE; a value of "12" gives
     * 12, and a missing or non-numeric value gives system_error.
     */
    private long getActivityGroupType(Long customId) throws ServiceException {

        SysConfigTable sysConfigTable = sysConfigService.getByCode("ACTIVITY_HUNDRED_GROUP_TYPE");
        if (sysConfigTable == null) {
            String error = String.format("customId-%d:ACTIVITY_HUNDRED_GROUP_TYPE is null", customId);
            log.info(error);
            throw ServiceException.exception("system_error");
        }
        try {
            long groupType = Long.parseLong(sysConfigTable.getValue());
            return groupType;
        } catch (Exception e) {
            String error = String.format("customId-%d:ACTIVITY_HUNDRED_GROUP_TYPE value is null", customId);
            log.error(error);
            throw ServiceException.exception("system_error");
        }

    }

    /**
     * Parses the activity config from JSON stored under ACTIVITY_HUNDRED_ELITE_VIP_CONFIG_TYPE;
     * every caller relies on the two windows and the agent list being non-null.
     */
    @Override
    public CustomActivityHundredEliteAgentConfigEntity getActivityConfig() throws ServiceException {

        SysConfigTable sysConfigTable = sysConfigService.getByCode("ACTIVITY_HUNDRED_ELITE_VIP_CONFIG_TYPE");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        try {
            CustomActivityHundredEliteAgentConfigEntity entity = JSON.parseObject(sysConfigTable.getValue(), CustomActivityHundredEliteAgentConfigEntity.class);
            // The ServiceException thrown here is caught by the catch below, so every failure,
            // whether parse or missing field, ends as the same logged system_error.
            if (entity == null || entity.getApplicationStartTime() == null || entity.getApplicationEndTime() == null ||
                    entity.getActivityStartTime() == null || entity.getActivityEndTime() == null || entity.getAgentIds() == null) {
                throw ServiceException.exception("system_error");
            }
            return entity;
        } catch (Exception e) {
            String error = String.format("ACTIVITY_HUNDRED_ELITE_CONFIG_TYPE value is null");
            log.error(error);
            throw ServiceException.exception("system_error");
        }

    }

    /**
     * Queries only the MT4 platform; an empty or null result gives an empty list.
     */
    @Override
    public List<TradeView> getValidLoginTradeByDateBt(Date startDate, Date endDate) throws ServiceException {
        List<TradeView> views = Lists.newArrayList();
        List<TradeView> platformViews = customActivityHundredEliteAgentVipMapper.getActivityLoginTradeViewByDateBtAndPlatform(startDate, endDate, "MT4");
        if (!CollectionUtils.isEmpty(platformViews)) {
            views.addAll(platformViews);
        }

        return views;
    }

    @Override
    public List<CustomActivityHundredEliteAgentVipTable> getAllValidLogins() throws ServiceException {
        return customActivityHundredEliteAgentVipMapper.getAllValidLogin();
    }

    /**
     * Reads precomputed daily rows; a count of zero or less returns the pager with no list.
     */
    @Override
    public BaseResultWithPagerDto<List<CustomActivityHundredEliteAgentRankingDto>> getRanking(CustomActivityHundredEliteAgentRankingListEntity entity) throws ServiceException {
        Integer count = customActivityHundredEliteAgentVipDailyMapper.countSearch(entity);
        PageDto pageDto = FormatPage.format(entity.getPage(), count);
        if (count <= 0) {
            return new BaseResultWithPagerDto<>(200, "search_success", pageDto);
        }


        List<CustomActivityHundredEliteAgentRankingDto> dtos = Lists.newArrayList();
        List<CustomActivityHundredEliteAgentVipDailyTable> tables = customActivityHundredEliteAgentVipDailyMapper.listSearch(entity);
        CustomActivityHundredEliteAgentRankingDto dto;
        for (CustomActivityHundredEliteAgentVipDailyTable table : tables) {
            dto = new CustomActivityHundredEliteAgentRankingDto();
            dto.setRank(table.getRank());
            // Masks the name by appending "**", so "Li" is shown as "Li**".
            dto.setName(String.format("%s%s", table.getName(), "**"));
            dto.setAddTime(table.getAddTime());
            // Rate is stored as a fraction and scaled by 100 before formatting, so 0.1234 is
            // passed on as 12.34.
            dto.setRate(FloatFormat.formatToPercent(table.getRate() * 100));
            dto.setLogin(table.getLogin());

            dtos.add(dto);
        }
        return new BaseResultWithPagerDto<>(200, "search_success", pageDto, dtos);
    }

    /**
     * Queues a request to RISK_CLOSE_TRADE_RECORD for this login and platform with 30000 as the
     * last argument; the note names the destination closeTrade listens on.
     */
    private void mqCloseTrade(CustomActivityHundredEliteAgentVipTable table) throws ServiceException {
        RiskCloseTradeRecordAddEntity riskCloseTradeRecordAddEntity = new RiskCloseTradeRecordAddEntity();
        riskCloseTradeRecordAddEntity.setLogin(table.getLogin());
        riskCloseTradeRecordAddEntity.setPlatform(table.getPlatform());
        riskCloseTradeRecordAddEntity.setNote(CUSTOM_ACTIVITY_HUNDRED_ELITE_AGENT_CLOSE_TRADE);
        mqSendService.send("RISK_CLOSE_TRADE_RECORD", JSON.toJSONString(riskCloseTradeRecordAddEntity), 1000 * 30);
    }

    /**
     * Sets loginStatus 0 and the given valid flag for one login: 0 when the activity disables it,
     * 1 when it is restored.
     */
    private void closeLoginValid(CustomActivityHundredEliteAgentVipTable table, int valid) throws ServiceException {
        CustomLoginUpdateStatusEntity entity = new CustomLoginUpdateStatusEntity();
        List<Long> logins = new ArrayList<>(1);
        logins.add(table.getLogin());
        entity.setLogins(logins);
        entity.setLoginStatus(0);
        entity.setValid(valid);
        customLoginService.update(entity);
    }

    /**
     * Batch form used by the scheduled job; an empty or null list does nothing, and every record
     * passed gets validStatus 1 whatever the valid argument is.
     */
    private void closeLoginValid(List<CustomActivityHundredEliteAgentVipTable> tables, int valid) throws ServiceException {
        if (tables == null || tables.size() <= 0) {
            return;
        }
        CustomLoginUpdateStatusEntity entity = new CustomLoginUpdateStatusEntity();
        List<Long> logins = new ArrayList<>(tables.size());
        for (CustomActivityHundredEliteAgentVipTable table : tables) {
            logins.add(table.getLogin());
            table.setValidStatus(1);
        }

        entity.setLogins(logins);
        entity.setLoginStatus(0);
        entity.setValid(valid);
        customLoginService.update(entity);

    }

    /**
     * Starts realization: close-trade becomes processing, the close-trade request is sent and the
     * login is disabled until both realization parts are completed.
     */
    private void applyRealizationHandle(CustomActivityHundredEliteAgentVipTable table) throws ServiceException {
        table.setRealizationStatus(Constants.APPLY_STATUS);
        table.setModifyTime(new Date());
        table.setCloseTradeStatus(Constants.MANAGER_PROCESSING_STATUS);
        mqCloseTrade(table);
        closeLoginValid(table, 0);
    }

    /**
     * Restores the login only when both the balance and the credit parts are completed; each
     * callback calls this, so whichever arrives second does the restore.
     */
    private void applyRealizationComplete(CustomActivityHundredEliteAgentVipTable table) throws ServiceException {
        if (Constants.MANAGER_COMPLETED_STATUS.equals(table.getRealizationBalanceStatus()) &&
                Constants.MANAGER_COMPLETED_STATUS.equals(table.getRealizationCreditStatus())) {
            //修改返回的组
            updateLoginGroupType(table, table.getOldGroupType());
            // Makes the login valid again and then reopens functions "1,2,3,6" with flag 0, the
            // same steps a rejected application takes.
            closeLoginValid(table, 1);
            //修改代理功能
            customLoginService.updateCloseFunctions(table.getLogin(), String.format("%s,%s,%s,%s", "1", "2", "3", "6"), 0);
        }
    }


}
