/*
 * Runs a sign-up promotion in which an eligible trading login gets a fixed 100 credit grant, and
 * later a settlement ("realization") that removes the credit and adjusts the balance. An
 * application row is created by applyActivity and decided by salesApprove. After the activity end
 * time it moves through applyRealization and approveRealization. Grants go to a finance service in
 * requests whose notes equal the JMS queue names this class listens on. On apply, the login gets
 * the activity group type and is marked not valid; once both the balance and credit sides are
 * completed, its old group type and validity come back. Activity windows and the eligible agent
 * are read from a JSON system config on each call.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.CustomActivityHundredAgentDailyMapper;
import com.crm.activity.dao.mapper.CustomActivityHundredAgentMapper;
import com.crm.activity.dao.repository.CustomActivityHundredAgentRepository;
import com.crm.activity.dao.repository.CustomInfoRepository;
import com.crm.activity.service.CustomActivityHundredAgentService;
import com.crm.activity.service.CustomLoginService;
import com.crm.activity.service.FinanceDepositGiveFeignService;
import com.crm.activity.service.SysConfigService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.agent.CustomActivityHundredAgentApplyInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.agent.CustomActivityHundredAgentDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.agent.CustomActivityHundredAgentInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.agent.CustomActivityHundredAgentRankingDto;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentApplyEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentRankingListEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentSearchEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateActivationEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateGroupTypeEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateStatusEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.risk.close.trade.record.RiskCloseTradeRecordAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredAgentDailyTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredAgentTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;
import com.crm.rely.backend.core.pojo.table.RiskCloseTradeRecordTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredAgentBalanceView;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredAgentView;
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

/**
 * 迎新活动
 */
@Service
public class CustomActivityHundredAgentServiceImpl implements CustomActivityHundredAgentService {

    private static final Logger log = Logger.getLogger(CustomActivityHundredAgentServiceImpl.class);

    /**
     * Fixed grant amount, stored as amountGive on every new application; salesApprove later grants
     * the stored value, not this constant, as credit.
     */
    private static final BigDecimal GIVE_AMOUNT = new BigDecimal(100);

    /**
     * Queue that realizationBalance listens on; the same string is set as the note of the
     * balance-adjustment entry in giveAmountRealization.
     */
    private static final String CUSTOM_ACTIVITY_HUNDRED_AGENT_REALIZATION_BALANCE = "CUSTOM_ACTIVITY_HUNDRED.AGENT.REALIZATION_BALANCE";

    /**
     * Queue that realizationCredit listens on; the same string is set as the note of the
     * credit-removal entry in giveAmountRealization.
     */
    private static final String CUSTOM_ACTIVITY_HUNDRED_AGENT_REALIZATION_CREDIT = "CUSTOM_ACTIVITY_HUNDRED.AGENT.REALIZATION_CREDIT";

    /**
     * Queue that closeTrade listens on; mqCloseTrade puts the same string in the note of the
     * close-trade record it sends.
     */
    private static final String CUSTOM_ACTIVITY_HUNDRED_AGENT_CLOSE_TRADE = "CUSTOM_ACTIVITY_HUNDRED.AGENT.CLOSE_TRADE";

    @Autowired
    private CustomActivityHundredAgentRepository customActivityHundredAgentRepository;

    @Autowired
    private CustomActivityHundredAgentMapper customActivityHundredAgentMapper;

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
    private CustomActivityHundredAgentDailyMapper customActivityHundredAgentDailyMapper;


    /**
     * Checks run in this order: no passed or pending application exists, the customer record
     * exists, the login passes getActivityHundredLogin, and the current time lies in the
     * application window. Only then is the row saved as pending with the 100 grant. After that,
     * the login gets the activity group type, is marked not valid and has functions 1,2,3,6
     * closed. The annotation rolls back this transaction's database work on any exception.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void applyActivity(CustomActivityHundredAgentAddEntity entity) throws ServiceException {
        // getInfo counts only passed or pending rows, so a customer whose earlier application was
        // rejected may apply again.
        CustomActivityHundredAgentInfoDto info = getInfo(entity.getCustomId());
        if (info != null) {
            String error = String.format("customId-%d:活动已存在申请", entity.getCustomId());
            log.info(error);
            throw ServiceException.exception("activity_apply_exist_error");
        }

        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(entity.getCustomId());
        if (customInfoTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        // Null means one of three things: the customer already participates, the login query did
        // not return exactly one row, or the login failed the account checks. All three map to
        // not_permit.
        CustomActivityHundredLoginView activityHundredLoginView = getActivityHundredLogin(entity.getCustomId(), entity.getLogin());
        if (activityHundredLoginView == null) {
            throw ServiceException.exception("not_permit");
        }

        CustomActivityHundredAgentConfigEntity customActivityHundredAgentConfigEntity = getActivityConfig();

        Date time = new Date();
        // Both ends of the window are inclusive: the request fails only when now is strictly
        // before the start or strictly after the end.
        if (time.getTime() < customActivityHundredAgentConfigEntity.getApplicationStartTime().getTime()
                || time.getTime() > customActivityHundredAgentConfigEntity.getApplicationEndTime().getTime()) {

            throw ServiceException.exception("activity_end_time");
        }
        // Read before anything is saved, so a missing or non-numeric ACTIVITY_HUNDRED_GROUP_TYPE
        // aborts the application with nothing written.
        long groupType = getActivityGroupType(entity.getCustomId());
        CustomActivityHundredAgentTable table = new CustomActivityHundredAgentTable();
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
        table.setAmountGive(GIVE_AMOUNT);
        table.setStatus(Constants.APPLY_STATUS);
        table.setRealizationStatus(Constants.APPLY_REAL_STATUS);
        table.setRealizationCreditStatus(Constants.MANAGER_PENDING_STATUS);
        table.setRealizationBalanceStatus(Constants.MANAGER_PENDING_STATUS);
        // A validity flag of 0 makes the row a candidate for automaticLoginValid, which sets it to
        // 1 once the row is passed and its activity has started.
        table.setValidStatus(0);
        // The login's current group type is kept so it can be restored on rejection in
        // salesApprove or in applyRealizationComplete.
        table.setOldGroupType(activityHundredLoginView.getGroupType());
        table.setGroupType(groupType);
        table.setAddIp(entity.getAddIp());
        table.setAddTime(entity.getAddTime());
        table.setAddUser(entity.getAddUser());
        table.setActivityStartTime(customActivityHundredAgentConfigEntity.getActivityStartTime());
        table.setActivityEndTime(customActivityHundredAgentConfigEntity.getActivityEndTime());

        customActivityHundredAgentRepository.save(table);
        updateLoginGroupType(table, groupType);
        closeLoginValid(table, 0);
        // The format call always yields "1,2,3,6" with flag 1; salesApprove and
        // applyRealizationComplete send the same list with flag 0.
        customLoginService.updateCloseFunctions(table.getLogin(), String.format("%s,%s,%s,%s", "1", "2", "3", "6"), 1);
    }

    /**
     * Counts first; when the count is null or not positive only pager data is returned, so getList
     * runs only when there are rows to fetch.
     */
    @Override
    public ResultWithPagerDto<CustomActivityHundredAgentDto> pageList(CustomActivityHundredAgentSearchEntity entity) throws ServiceException {
        Integer count = customActivityHundredAgentMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<CustomActivityHundredAgentDto> customActivityHundredDtos = getList(entity);

        return ResultWithPagerDto.success(pageDto, customActivityHundredDtos);
    }

    /**
     * Copies each view into a DTO by matching property names; a null or empty query result gives a
     * new empty list rather than null.
     */
    @Override
    public List<CustomActivityHundredAgentDto> getList(CustomActivityHundredAgentSearchEntity entity) throws ServiceException {
        List<CustomActivityHundredAgentView> views = customActivityHundredAgentMapper.pageList(entity);
        if (views == null || views.size() <= 0) {
            return new ArrayList<>();
        }
        List<CustomActivityHundredAgentDto> customActivityHundredDtos = new ArrayList<>(views.size());
        for (CustomActivityHundredAgentView view : views) {
            CustomActivityHundredAgentDto dto = new CustomActivityHundredAgentDto();
            BeanUtils.copyProperties(view, dto);
            customActivityHundredDtos.add(dto);
        }
        return customActivityHundredDtos;
    }

    /**
     * Only a pending row can be decided. The request's properties are copied onto the row by
     * matching names, and Spring's BeanUtils copies null values too, so a matching property left
     * null in the request overwrites the stored one. The activity window is then refreshed from
     * the current config.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void salesApprove(CustomActivityHundredApproveEntity entity) throws Exception {
        CustomActivityHundredAgentTable table = customActivityHundredAgentRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        if (!Constants.APPLY_STATUS.equals(table.getStatus())) {
            throw ServiceException.exception("cannot_appove");
        }
        CustomActivityHundredAgentConfigEntity customActivityHundredAgentConfigEntity = getActivityConfig();
        BeanUtils.copyProperties(entity, table);
        table.setActivityStartTime(customActivityHundredAgentConfigEntity.getActivityStartTime());
        table.setActivityEndTime(customActivityHundredAgentConfigEntity.getActivityEndTime());
        customActivityHundredAgentRepository.save(table);
        // A passed approval grants the fixed amount as credit. Any other outcome restores the
        // group type the login had before applying, re-enables the login and reopens its functions.
        if (Constants.PASSED_STATUS.equals(table.getStatus())) {

            // Grants the amountGive saved at apply time, normally 100, as credit. A failed finance
            // call throws, and the transaction rolls back the saved decision.
            giveAmount(table, Constants.MANAGER_CREDIT);

        } else {
            updateLoginGroupType(table, table.getOldGroupType());
            closeLoginValid(table, 1);
            customLoginService.updateCloseFunctions(table.getLogin(), String.format("%s,%s,%s,%s", "1", "2", "3", "6"), 0);
        }
    }

    /**
     * Returns the first passed or pending row with the configured application and activity windows
     * added for display. Null means no such row, and callers read that as not participating.
     */
    @Override
    public CustomActivityHundredAgentInfoDto getInfo(Long customId) throws ServiceException {
        List<Integer> status = new ArrayList<Integer>(2);
        status.add(Constants.PASSED_STATUS);
        status.add(Constants.APPLY_STATUS);
        CustomActivityHundredAgentTable table = customActivityHundredAgentRepository.getFirstByCustomIdAndStatusIn(customId, status);
        if (table != null) {

            CustomActivityHundredAgentInfoDto customActivityApplyInfoDto = new CustomActivityHundredAgentInfoDto();
            BeanUtils.copyProperties(table, customActivityApplyInfoDto);
            CustomActivityHundredAgentConfigEntity customActivityHundredAgentConfigEntity = getActivityConfig();
            customActivityApplyInfoDto.setShowApplicationEndTime(customActivityHundredAgentConfigEntity.getApplicationEndTime());
            customActivityApplyInfoDto.setShowApplicationStartTime(customActivityHundredAgentConfigEntity.getApplicationStartTime());
            customActivityApplyInfoDto.setShowActivityEndTime(customActivityHundredAgentConfigEntity.getActivityEndTime());
            customActivityApplyInfoDto.setShowActivityStartTime(customActivityHundredAgentConfigEntity.getActivityStartTime());
            return customActivityApplyInfoDto;
        }
        return null;
    }

    /**
     * Lists the customer's logins that may join. A login qualifies when it has no deal or follow
     * login, is of type 5 or 6, belongs to the configured agent, and has balance and floating
     * profit each null or within 0.0001 of zero. For example, a balance of 0.00005 passes but 0.01
     * does not.
     */
    @Override
    public List<CustomActivityHundredAgentApplyInfoDto> activityLogin(Long customId) throws ServiceException {
        List<CustomActivityHundredLoginView> views = customActivityHundredAgentMapper.getActivityLogin(customId);
        if (views == null || views.size() <= 0) {
            return new ArrayList<>();
        }
        CustomActivityHundredAgentConfigEntity customActivityHundredAgentConfigEntity = getActivityConfig();

        if (customActivityHundredAgentConfigEntity.getAgentId() == null) {
            throw ServiceException.exception("system_error");
        }

        List<CustomActivityHundredAgentApplyInfoDto> customActivityHundredApplyInfoDtos = new ArrayList<>(views.size());
        for (CustomActivityHundredLoginView view : views) {
            if (view.getDealLogin() == null && view.getFollowLogin() == null) {
                if ((view.getType().equals(5) || view.getType().equals(6)) &&
                        (view.getBalance() == null || (view.getBalance().floatValue() <= 0.0001 && view.getBalance().floatValue() >= -0.0001)) &&
                        (view.getFloating() == null || (view.getFloating().floatValue() <= 0.0001 && view.getFloating().floatValue() >= -0.0001)) &&
                        customActivityHundredAgentConfigEntity.getAgentId().equals(view.getAgentId())) {
                    CustomActivityHundredAgentApplyInfoDto customActivityHundredApplyInfoDto = new CustomActivityHundredAgentApplyInfoDto();
                    BeanUtils.copyProperties(view, customActivityHundredApplyInfoDto);
                    // A null balance is shown as 0 so the client always receives a number.
                    if (customActivityHundredApplyInfoDto.getBalance() == null) {
                        customActivityHundredApplyInfoDto.setBalance(0.0F);
                    }
                    customActivityHundredApplyInfoDtos.add(customActivityHundredApplyInfoDto);
                }

            }
        }
        return customActivityHundredApplyInfoDtos;
    }

    /**
     * Deletes every row whose id is in the list; ids without a row are simply not found, and only
     * a list matching no row at all raises info_not_found.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(CustomActivityHundredAgentDeleteEntity entity) throws ServiceException {
        List<CustomActivityHundredAgentTable> customActivityApplyTables = customActivityHundredAgentRepository.findAllByIdIn(entity.getIds());
        if (customActivityApplyTables == null || customActivityApplyTables.size() <= 0) {
            throw ServiceException.exception("info_not_found");
        }
        customActivityHundredAgentRepository.delete(customActivityApplyTables);
    }

    @Override
    public CustomActivityHundredAgentDto searchSingle(Long id) throws ServiceException {
        // getFirstById is used here while the approval paths use findFirstById; both take a single
        // row by primary id.
        CustomActivityHundredAgentTable table = customActivityHundredAgentRepository.getFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(table);
    }

    /**
     * True exactly when getInfo finds a passed or pending application.
     */
    @Override
    public boolean isParticipateActivity(Long customId) throws ServiceException {
        CustomActivityHundredAgentInfoDto dto = getInfo(customId);
        if (dto != null) {
            return true;
        }
        return false;
    }

    /**
     * Checks one login more strictly than activityLogin in one way: the query must return exactly
     * one row. It is looser in others: only a positive balance fails, so a negative balance
     * passes, and floating profit is not checked.
     */
    @Override
    public CustomActivityHundredLoginView getActivityHundredLogin(Long customId, Long login) throws ServiceException {

        if (isParticipateActivity(customId)) {
            return null;
        }

        List<CustomActivityHundredLoginView> views = customActivityHundredAgentMapper.selectPermit(customId, login);
        CustomActivityHundredAgentConfigEntity customActivityHundredAgentConfigEntity = getActivityConfig();

        if (customActivityHundredAgentConfigEntity.getAgentId() == null) {
            throw ServiceException.exception("system_error");
        }

        if (views == null || views.size() != 1) {
            return null;
        }
        CustomActivityHundredLoginView view = views.get(0);
        if (view.getDealLogin() == null && view.getFollowLogin() == null &&
                (view.getType().equals(5) || view.getType().equals(6)) && (view.getBalance() == null || !(view.getBalance() > 0)) &&
                customActivityHundredAgentConfigEntity.getAgentId().equals(view.getAgentId())) {
            return view;
        }
        return null;
    }

    /**
     * The configured country list works as an exclusion list. With a matching agent, a country is
     * permitted when the list is empty or does not contain it. With countrys "CN,US", "US" gives
     * false and "JP" gives true. Entries are split on commas without trimming, so "CN, US" holds "
     * US".
     */
    @Override
    public boolean verifyIsPermit(Long agentId, String country) throws ServiceException {

        if (agentId == null || Strings.isNullOrEmpty(country)) {
            return false;
        }
        CustomActivityHundredAgentConfigEntity customActivityHundredAgentConfigEntity = getActivityConfig();

        if (customActivityHundredAgentConfigEntity.getAgentId() == null || !customActivityHundredAgentConfigEntity.getAgentId().equals(agentId)) {
            return false;
        }
        if (Strings.isNullOrEmpty(customActivityHundredAgentConfigEntity.getCountrys()) ||
                !Arrays.asList(customActivityHundredAgentConfigEntity.getCountrys().split(",")).contains(country)) {
            return true;
        }
        return false;
    }

    /**
     * Lets the owning customer ask to settle a passed row once its activity has ended. The row is
     * saved as realization pending, and then applyRealizationHandle requests that the login's
     * trades be closed and marks the login not valid.
     */
    @Override
    @Transactional
    public void applyRealization(CustomActivityHundredAgentApplyEntity entity) throws ServiceException {

        CustomActivityHundredAgentTable table = customActivityHundredAgentRepository.findFirstById(entity.getId());
        // Ownership check: the row found by id must belong to the calling customer, otherwise it
        // is reported as not found.
        if (table == null || !table.getCustomId().equals(entity.getCustomId())) {
            throw new ServiceException("info_not_found");
        }
        // Refused while now is before the row's activity end time, which salesApprove copied from
        // the config at decision time.
        if (!Constants.PASSED_STATUS.equals(table.getStatus()) || (new Date().getTime() < table.getActivityEndTime().getTime())) {
            throw new ServiceException("not_permit");
        }

        table.setRealizationStatus(Constants.APPLY_STATUS);
        customActivityHundredAgentRepository.save(table);
        applyRealizationHandle(table);
    }

    /**
     * The local named rejected is true when the request status is passed. giveAmountRealization
     * sets both realization statuses on the view and calls finance before updateRealization writes
     * the view, so a failed grant call throws before the row is updated.
     */
    @Override
    @Transactional
    public void approveRealization(CustomActivityHundredAgentApproveEntity entity) throws Exception {
        CustomActivityHundredAgentBalanceView view = customActivityHundredAgentMapper.findOneMonthRealization(entity.getId());
        if (view == null) {
            throw ServiceException.exception("info_not_found");
        }
        boolean rejected = Constants.PASSED_STATUS.equals(entity.getStatus());
        if (rejected) {
            view.setRealizationStatus(Constants.PASSED_STATUS);
        } else {
            view.setRealizationStatus(Constants.REJECTED_STATUS);
        }
        view.setApproveDesc(entity.getApproveDesc());
        giveAmountRealization(view, rejected);
        // giveAmountRealization always leaves the credit status at processing, so this call
        // returns early; the restore happens when realizationCredit completes the credit side.
        applyRealizationComplete(view);
        customActivityHundredAgentMapper.updateRealization(view);
    }

    /**
     * Runs ten minutes after the previous run finishes. Selects passed rows whose activity has
     * started and whose validity flag is still 0, sets the flag to 1 on the loaded rows, and marks
     * all their logins valid in one update. With no rows, the update is still sent with an empty
     * login list.
     */
    @Scheduled(fixedDelay = 10 * 60 * 1000)
    @Transactional
    public void automaticLoginValid() throws ServiceException {
        List<CustomActivityHundredAgentTable> tables = customActivityHundredAgentRepository.findAllByActivityStartTimeLessThanEqualAndStatusAndValidStatus(new Date(), Constants.PASSED_STATUS, 0);
        for (CustomActivityHundredAgentTable table : tables) {
            table.setValidStatus(1);
        }
        closeLoginValid(tables, 1);
    }

    /**
     * Handles the message for the balance side of realization. A message that cannot be parsed
     * into a record, or that matches no passed row, is logged and dropped instead of throwing.
     */
    @JmsListener(destination = CUSTOM_ACTIVITY_HUNDRED_AGENT_REALIZATION_BALANCE)
    @Transactional
    public void realizationBalance(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_BALANCE,content:%s", content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_BALANCE,callbackEntity is null");
            return;
        }
        // Matching is by customId and passed status only, so only the first passed row of that
        // customer is updated.
        CustomActivityHundredAgentTable customActivityHundredTable = customActivityHundredAgentRepository.findFirstByCustomIdAndStatusIn(callbackEntity.getCustomId(), Arrays.asList(Constants.PASSED_STATUS));
        if (customActivityHundredTable == null) {
            log.error("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_BALANCE,customActivityHundredTable is null");
            return;
        }
        // The passed row is found by customId and marked completed on the balance side. Completion
        // then depends on whether the credit side has also finished.
        customActivityHundredTable.setRealizationBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityHundredAgentRepository.save(customActivityHundredTable);
        applyRealizationComplete(customActivityHundredTable);

    }

    /**
     * Mirror of realizationBalance for the credit side, and whichever side completes last triggers
     * the restore. When giveAmountRealization sent no balance entry, the balance side is already
     * completed, so this message alone finishes the realization.
     */
    @JmsListener(destination = CUSTOM_ACTIVITY_HUNDRED_AGENT_REALIZATION_CREDIT)
    @Transactional
    public void realizationCredit(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_CREDIT,content:%s", content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_CREDIT,callbackEntity is null");
            return;
        }
        CustomActivityHundredAgentTable customActivityHundredTable = customActivityHundredAgentRepository.findFirstByCustomIdAndStatusIn(callbackEntity.getCustomId(), Arrays.asList(Constants.PASSED_STATUS));
        if (customActivityHundredTable == null) {
            log.error("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_CREDIT,customActivityHundredTable is null");
            return;
        }
        customActivityHundredTable.setRealizationCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityHundredAgentRepository.save(customActivityHundredTable);
        applyRealizationComplete(customActivityHundredTable);
    }

    /**
     * 平仓处理
     */
    @Transactional
    @JmsListener(destination = CUSTOM_ACTIVITY_HUNDRED_AGENT_CLOSE_TRADE)
    public void closeTrade(String content) throws Exception {
        // The row is found by login alone, whatever its status, and only its close-trade status is
        // set to completed; a record that cannot be parsed or matched is logged and ignored.
        RiskCloseTradeRecordTable riskCloseTradeRecordTable = JSON.parseObject(content, RiskCloseTradeRecordTable.class);
        if (riskCloseTradeRecordTable == null) {
            log.error(String.format("CUSTOM_ACTIVITY_HUNDRED_CLOSE_TRADE,content:%s", content));
            return;
        }
        CustomActivityHundredAgentTable customActivityHundredTable = customActivityHundredAgentRepository
                .findFirstByLogin(riskCloseTradeRecordTable.getLogin());

        if (customActivityHundredTable == null) {

            log.error(String.format("CUSTOM_ACTIVITY_HUNDRED_CLOSE_TRADE,content:%s", content));
            return;
        }
        customActivityHundredTable.setCloseTradeStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityHundredAgentRepository.save(customActivityHundredTable);
    }

    /**
     * Builds one grant of the row's amountGive with the given type; the only shown caller passes
     * MANAGER_CREDIT.
     */
    private void giveAmount(CustomActivityHundredAgentTable customActivityHundredTable, int giveType) throws ServiceException {
        FinanceDepositGiveAddEntity financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
        financeDepositGiveAddEntity.setCustomId(customActivityHundredTable.getCustomId());
        financeDepositGiveAddEntity.setLogin(customActivityHundredTable.getLogin());
        financeDepositGiveAddEntity.setType(giveType);
        financeDepositGiveAddEntity.setAmount(customActivityHundredTable.getAmountGive());
        financeDepositGiveAddEntity.setGiveContent("迎新活动100赠金，审核通过赠送");
        giveAmount(financeDepositGiveAddEntity);
    }

    /**
     * Builds up to two entries that go to finance in one batch call. The first always removes the
     * current credit, so a credit of 100 gives an amount of -100, and it sets the credit status to
     * processing.
     */
    private void giveAmountRealization(CustomActivityHundredAgentBalanceView view, boolean rejected) throws ServiceException {
        List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(2);
        FinanceDepositGiveAddEntity hundredCredit = new FinanceDepositGiveAddEntity();
        hundredCredit.setCustomId(view.getCustomId());
        hundredCredit.setLogin(view.getLogin());
        hundredCredit.setType(Constants.MANAGER_CREDIT);
        hundredCredit.setAmount(BigDecimal.valueOf(view.getCredit()).negate());
        hundredCredit.setGiveContent(String.format("(%d)迎新活动(代理)100变现扣除信用:%.2f", view.getLogin(), view.getCredit()));
        hundredCredit.setNote(CUSTOM_ACTIVITY_HUNDRED_AGENT_REALIZATION_CREDIT);
        entities.add(hundredCredit);
        view.setRealizationCreditStatus(Constants.MANAGER_PROCESSING_STATUS);
        if (rejected) {
            //同意计算余额
            if (view.getBalance() != null && (view.getBalance() > 100 || view.getBalance() < 0)) {

                FinanceDepositGiveAddEntity hundredTransformCredit = new FinanceDepositGiveAddEntity();
                hundredTransformCredit.setCustomId(view.getCustomId());
                hundredTransformCredit.setLogin(view.getLogin());
                hundredTransformCredit.setType(Constants.MANAGER_BALANCE);
                // On approval the balance is pulled back into the 0 to 100 range. A balance of 150
                // gives 100 - 150 = -50, leaving 100, and a balance of -20 gives +20, leaving 0.
                if (view.getBalance() > 100) {
                    hundredTransformCredit.setAmount(new BigDecimal(100).subtract(BigDecimal.valueOf(view.getBalance())));
                } else {
                    hundredTransformCredit.setAmount(BigDecimal.valueOf(view.getBalance()).negate());
                }
                hundredTransformCredit.setGiveContent(String.format("(%d)迎新活动（代理）100赠金,同意计算余额,balance:%.2f", view.getLogin(), hundredTransformCredit.getAmount().doubleValue()));
                hundredTransformCredit.setNote(CUSTOM_ACTIVITY_HUNDRED_AGENT_REALIZATION_BALANCE);
                entities.add(hundredTransformCredit);
                view.setRealizationBalanceStatus(Constants.MANAGER_PROCESSING_STATUS);
            } else {
                // A null balance, or one from 0 to 100 inclusive, needs no balance entry, so that
                // side is completed at once and only the credit message is awaited.
                view.setRealizationBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
            }
        } else {
            // On rejection the whole balance is removed, so a balance of 80 gives an amount of -80
            // and the balance side waits for its message.
            FinanceDepositGiveAddEntity hundredTransformCredit = new FinanceDepositGiveAddEntity();
            hundredTransformCredit.setCustomId(view.getCustomId());
            hundredTransformCredit.setLogin(view.getLogin());
            hundredTransformCredit.setType(Constants.MANAGER_BALANCE);
            hundredTransformCredit.setAmount(BigDecimal.valueOf(view.getBalance()).negate());
            hundredTransformCredit.setGiveContent(String.format("(%d)迎新活动(代理)100赠金,拒绝余额置0,balance:%.2f", view.getLogin(), hundredTransformCredit.getAmount().doubleValue()));
            hundredTransformCredit.setNote(CUSTOM_ACTIVITY_HUNDRED_AGENT_REALIZATION_BALANCE);
            entities.add(hundredTransformCredit);
            view.setRealizationBalanceStatus(Constants.MANAGER_PROCESSING_STATUS);
        }

        // Both entries are sent in a single adds call after each status is set on the view.
        giveAmount(entities);
    }

    /**
     * 单笔赠送金额
     */
    private void giveAmount(FinanceDepositGiveAddEntity financeDepositGiveAddEntity) throws ServiceException {
        // Fills the fields shared by every activity grant: activity source, USD currency and no
        // credit limit.
        financeDepositGiveAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
        financeDepositGiveAddEntity.setCurrency("USD");
        financeDepositGiveAddEntity.setCreditLimit(null);

        // A null reply raises system_error; any code other than 200 raises an exception keyed by
        // the reply's message.
        BaseResultDto resultDto = financeDepositGiveFeignService.add(financeDepositGiveAddEntity);
        if (resultDto == null) {
            throw ServiceException.exception("system_error");
        }
        if (resultDto.getCode() != 200) {
            throw ServiceException.exception(resultDto.getMsg());

        }
    }

    /**
     * 多笔赠送金额
     */
    private void giveAmount(List<FinanceDepositGiveAddEntity> entities) throws ServiceException {

        // Applies the same shared fields as the single-grant version to each entry before the
        // batch call.
        for (FinanceDepositGiveAddEntity entity : entities) {
            entity.setGiveSource(FinanceGiveEnum.ACTIVITY);
            entity.setCurrency("USD");
            entity.setCreditLimit(null);
        }
        BaseResultDto resultDto = financeDepositGiveFeignService.adds(entities);
        // A null reply or a code other than 200 is logged with the serialized reply and raised as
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
     * Changes the login's group type and carries the row's modify ip, time and user as the audit
     * fields of the change.
     */
    private void updateLoginGroupType(CustomActivityHundredAgentTable customActivityHundredTable, Long groupType) throws ServiceException {

        CustomLoginUpdateGroupTypeEntity customLoginUpdateGroupTypeEntity = new CustomLoginUpdateGroupTypeEntity();
        customLoginUpdateGroupTypeEntity.setGroupType(groupType);
        customLoginUpdateGroupTypeEntity.setLogin(customActivityHundredTable.getLogin());
        customLoginUpdateGroupTypeEntity.setModifyIp(customActivityHundredTable.getModifyIp());
        customLoginUpdateGroupTypeEntity.setModifyTime(customActivityHundredTable.getModifyTime());
        customLoginUpdateGroupTypeEntity.setModifyUser(customActivityHundredTable.getModifyUser());
        customLoginService.updateGroupType(customLoginUpdateGroupTypeEntity);
    }

    /**
     * Copies table properties into the DTO by matching names.
     */
    private CustomActivityHundredAgentDto transform(CustomActivityHundredAgentTable table) {
        CustomActivityHundredAgentDto dto = new CustomActivityHundredAgentDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    /**
     * Reads ACTIVITY_HUNDRED_GROUP_TYPE. A missing config, or a value that Long.parseLong rejects
     * (including null), is logged and ends as system_error.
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
     * 获取活动配置
     */
    @Override
    public CustomActivityHundredAgentConfigEntity getActivityConfig() throws ServiceException {
        // Parses the ACTIVITY_HUNDRED_CONFIG_TYPE JSON on every call, so config edits take effect
        // without a restart.
        SysConfigTable sysConfigTable = sysConfigService.getByCode("ACTIVITY_HUNDRED_CONFIG_TYPE");
        if (sysConfigTable == null) {

            throw ServiceException.exception("system_error");
        }
        try {
            CustomActivityHundredAgentConfigEntity entity = JSON.parseObject(sysConfigTable.getValue(), CustomActivityHundredAgentConfigEntity.class);

            // The exception thrown here is caught by the catch below and replaced by a fresh
            // system_error, so every returned config has both windows and the agent id set.
            if (entity == null || entity.getApplicationStartTime() == null || entity.getApplicationEndTime() == null ||
                    entity.getActivityStartTime() == null || entity.getActivityEndTime() == null ||
                    entity.getAgentId() == null) {
                throw ServiceException.exception("system_error");
            }
            return entity;
        } catch (Exception e) {
            String error = String.format("ACTIVITY_HUNDRED_CONFIG_TYPE value is null");
            log.error(error);
            throw ServiceException.exception("system_error");
        }
    }

    /**
     * Only MT4 logins are queried; a null or empty result gives an empty list.
     */
    @Override
    public List<TradeView> getValidLoginTradeByDateBt(Date startDate, Date endDate) throws ServiceException {
        List<TradeView> views = Lists.newArrayList();

        List<TradeView> platformViews = customActivityHundredAgentMapper.getActivityLoginTradeViewByDateBtAndPlatform(startDate, endDate, "MT4");
        if (!CollectionUtils.isEmpty(platformViews)) {
            views.addAll(platformViews);
        }

        return views;
    }

    @Override
    public List<CustomActivityHundredAgentTable> getAllValidLogins() throws ServiceException {
        //查询迎新活动通过代理迎新的通过账号
        List<CustomActivityHundredAgentTable> agentTables = customActivityHundredAgentMapper.getAllValidLogin();

        // Returns the mapper result as it is, with no copying or null handling.
        return agentTables;
    }

    /**
     * Pages the daily ranking table into display rows. Each name gets "**" appended, so "Li"
     * becomes "Li**", and the rate is formatted by FloatFormat.formatToPercent.
     */
    @Override
    public BaseResultWithPagerDto<List<CustomActivityHundredAgentRankingDto>> getRanking(CustomActivityHundredAgentRankingListEntity entity)
            throws ServiceException {
        Integer count = customActivityHundredAgentDailyMapper.countSearch(entity);
        PageDto pageDto = FormatPage.format(entity.getPage(), count);
        // With no rows, only pager data is returned and listSearch is skipped.
        if (count <= 0) {
            return new BaseResultWithPagerDto<>(200, "search_success", pageDto);
        }
        List<CustomActivityHundredAgentRankingDto> dtos = Lists.newArrayList();
        List<CustomActivityHundredAgentDailyTable> tables = customActivityHundredAgentDailyMapper.listSearch(entity);
        for (CustomActivityHundredAgentDailyTable table : tables) {
            CustomActivityHundredAgentRankingDto dto = new CustomActivityHundredAgentRankingDto();
            dto.setRank(table.getRank());
            dto.setName(String.format("%s%s", table.getName(), "**"));
            dto.setAddTime(table.getAddTime());
            dto.setRate(FloatFormat.formatToPercent(table.getRate()));
            dto.setLogin(table.getLogin());
            dtos.add(dto);
        }
        return new BaseResultWithPagerDto<>(200, "search_success", pageDto, dtos);
    }

    /**
     * 平仓
     */
    private void mqCloseTrade(CustomActivityHundredAgentTable table) throws ServiceException {
        // Sends the login and platform to RISK_CLOSE_TRADE_RECORD, with this class's close-trade
        // queue name as the note; closeTrade handles messages on that queue.
        RiskCloseTradeRecordAddEntity riskCloseTradeRecordAddEntity = new RiskCloseTradeRecordAddEntity();
        riskCloseTradeRecordAddEntity.setLogin(table.getLogin());
        riskCloseTradeRecordAddEntity.setPlatform(table.getPlatform());
        riskCloseTradeRecordAddEntity.setNote(CUSTOM_ACTIVITY_HUNDRED_AGENT_CLOSE_TRADE);
        mqSendService.send("RISK_CLOSE_TRADE_RECORD", JSON.toJSONString(riskCloseTradeRecordAddEntity), 30000L);


    }

    /**
     * Always sends loginStatus 0; only valid varies. It is 0 on apply and on a realization
     * request, and 1 when a login is restored.
     */
    private void closeLoginValid(CustomActivityHundredAgentTable table, int valid) throws ServiceException {
        CustomLoginUpdateStatusEntity entity = new CustomLoginUpdateStatusEntity();
        List<Long> logins = new ArrayList<>(1);
        logins.add(table.getLogin());
        entity.setLogins(logins);
        entity.setLoginStatus(0);
        entity.setValid(valid);
        customLoginService.update(entity);
    }

    /**
     * Same update as the single-row version, but for every login of the given rows in one call, in
     * row order.
     */
    private void closeLoginValid(List<CustomActivityHundredAgentTable> tables, int valid) throws ServiceException {
        CustomLoginUpdateStatusEntity entity = new CustomLoginUpdateStatusEntity();
        List<Long> logins = new ArrayList<>(tables.size());
        for (CustomActivityHundredAgentTable table : tables) {
            logins.add(table.getLogin());
        }

        entity.setLogins(logins);
        entity.setLoginStatus(0);
        entity.setValid(valid);
        customLoginService.update(entity);
    }

    private void setQuotaAmount(CustomActivityHundredAgentTable table) throws ServiceException {
        CustomLoginUpdateActivationEntity entity = new CustomLoginUpdateActivationEntity();
        entity.setLogin(table.getLogin());
        entity.setActivation(0);
        entity.setCumulativeAmount(BigDecimal.ZERO);
        entity.setQuotaAmount(new BigDecimal(10));

        customLoginService.update(entity);
    }

    /**
     * Sets realization pending again, stamps modifyTime and marks the close-trade status as
     * processing, then sends the close-trade message and marks the login not valid.
     */
    private void applyRealizationHandle(CustomActivityHundredAgentTable table) throws ServiceException {
        table.setRealizationStatus(Constants.APPLY_STATUS);
        table.setModifyTime(new Date());
        table.setCloseTradeStatus(Constants.MANAGER_PROCESSING_STATUS);
        mqCloseTrade(table);
        closeLoginValid(table, 0);
    }

    /**
     * Acts only when both the balance and credit statuses are completed. It then restores the old
     * group type, marks the login valid and reopens functions 1,2,3,6, undoing the login changes
     * made in applyActivity.
     */
    private void applyRealizationComplete(CustomActivityHundredAgentTable table) throws ServiceException {
        if (!Constants.MANAGER_COMPLETED_STATUS.equals(table.getRealizationBalanceStatus()) ||
                !Constants.MANAGER_COMPLETED_STATUS.equals(table.getRealizationCreditStatus())) {
            return;
        }
        updateLoginGroupType(table, table.getOldGroupType());
        closeLoginValid(table, 1);
        customLoginService.updateCloseFunctions(table.getLogin(), String.format("%s,%s,%s,%s", "1", "2", "3", "6"), 0);
    }

}
