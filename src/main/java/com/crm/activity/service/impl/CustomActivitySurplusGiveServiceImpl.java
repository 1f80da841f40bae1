/*
 * Runs a monthly credit-bonus activity for trading accounts. Customers check whether they can
 * join, see which deposit tiers their deposits reach, and join with one account. A joined record
 * then moves from status 1 to 2, 3 or 4 through complete, cancel, the scheduled task or the
 * withdrawal listener. Joining saves the record with revokeCredit 1 and queues a risk rule and a
 * positive credit grant. While revokeCredit is still 1, each way of ending the record queues a
 * matching negative credit. Finance results come back on a JMS queue, where the deduction for a
 * completed record is turned into a one-time balance grant.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.AccountInfoMapper;
import com.crm.activity.dao.mapper.CustomActivityGiveMapper;
import com.crm.activity.dao.mapper.CustomActivityMonthlyGiveMapper;
import com.crm.activity.dao.mapper.CustomActivitySurplusGiveMapper;
import com.crm.activity.dao.mapper.CustomInfoMapper;
import com.crm.activity.dao.mapper.TradeHistoryMapper;
import com.crm.activity.dao.mapper.WebActivitySurplusMapper;
import com.crm.activity.dao.repository.CustomActivityDepositGiveRepository;
import com.crm.activity.dao.repository.CustomActivityDollarRepository;
import com.crm.activity.dao.repository.CustomActivityGiveRepository;
import com.crm.activity.dao.repository.CustomActivityMonthlyGiveRepository;
import com.crm.activity.dao.repository.CustomActivitySurplusExcludeRepository;
import com.crm.activity.dao.repository.CustomActivitySurplusGiveRepository;
import com.crm.activity.dao.repository.CustomActivitySurplusOperateRepository;
import com.crm.activity.dao.repository.CustomActivitySurplusRuleRepository;
import com.crm.activity.dao.repository.CustomInfoRepository;
import com.crm.activity.service.AccountInfoFeignService;
import com.crm.activity.service.CustomActivitySurplusGiveService;
import com.crm.activity.service.CustomLoginService;
import com.crm.activity.service.FinanceDepositFeignService;
import com.crm.activity.service.SysConfigService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.surplus.CustomActivitySurplusGiveDto;
import com.crm.rely.backend.core.dto.custom.activity.surplus.CustomActivitySurplusRuleDto;
import com.crm.rely.backend.core.dto.ib.account.AccountDropdownDto;
import com.crm.rely.backend.core.dto.ib.account.AccountInfoDto;
import com.crm.rely.backend.core.dto.web.activity.WebActivityInfoDto;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveCancelEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityWithdrawNoticeEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusGiveAmountEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusGiveSearcherEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.ib.account.AccountInfoListEntity;
import com.crm.rely.backend.core.entity.risk.revoke.credit.rule.login.RiskRevokeCreditRuleLoginAddEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositGiveTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityDollarTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityGiveTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityMonthlyGiveTable;
import com.crm.rely.backend.core.pojo.table.CustomActivitySurplusExcludeTable;
import com.crm.rely.backend.core.pojo.table.CustomActivitySurplusGiveTable;
import com.crm.rely.backend.core.pojo.table.CustomActivitySurplusOperateTable;
import com.crm.rely.backend.core.pojo.table.CustomActivitySurplusRuleTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.WebActivitySurplusTable;
import com.crm.rely.backend.core.pojo.view.AccountInfoView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomActivitySurplusGiveServiceImpl implements CustomActivitySurplusGiveService {

    private static final Logger log = LoggerFactory.getLogger(CustomActivitySurplusGiveServiceImpl.class);

    /**
     * Collaborators are injected by field. The surplus repository handles single-record reads and
     * saves. The surplus mapper serves the latest record per customer, the highest activity id and
     * the paged search queries.
     */
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private CustomInfoRepository customInfoRepository;
    @Autowired
    private EmailService emailService;
    @Autowired
    private CustomActivitySurplusGiveRepository surplusGiveRepository;
    @Autowired
    private CustomActivitySurplusGiveMapper surplusGiveMapper;
    @Autowired
    private FinanceDepositFeignService financeDepositFeignService;
    @Autowired
    private AccountInfoMapper accountInfoMapper;
    @Autowired
    private CustomActivitySurplusRuleRepository activitySurplusRuleRepository;
    @Autowired
    private CustomLoginService customLoginService;
    @Autowired
    private MqSendService mqSendService;
    @Autowired
    private TradeHistoryMapper tradeHistoryMapper;
    @Autowired
    private CustomActivitySurplusOperateRepository surplusOperateRepository;
    @Autowired
    private CustomActivityDepositGiveRepository customActivityyDepositGiveRepository;
    @Autowired
    private CustomActivityGiveRepository customActivityGiveRepository;
    @Autowired
    private AccountInfoFeignService accountInfoFeignService;
    @Autowired
    private CustomActivitySurplusExcludeRepository surplusExcludeRepository;
    @Autowired
    private CustomActivityMonthlyGiveRepository monthlyGiveRepository;
    @Autowired
    private CustomActivityMonthlyGiveMapper monthlyGiveMapper;
    @Autowired
    private CustomActivityGiveMapper customActivityGiveMapper;
    @Autowired
    private CustomActivityDollarRepository activityDollarRepository;
    @Autowired
    private WebActivitySurplusMapper webActivitySurplusMapper;
    @Autowired
    private CustomInfoMapper customInfoMapper;

    @Override
    public WebActivityInfoDto getInfo(InfoEntity infoEntity) throws ServiceException {
        // Assumes a customer context: getCustomInfo() must be non-null for this display path.
        Long customId = infoEntity.getCustomInfo().getId();
        // The value of this config row is the activity's start day. Without the row, no
        // eligibility can be decided, so the method fails with system_error.
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITYU_SURPLUS_GIVE");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        // Both flags start at 0, so every early return below hands back a hidden activity that
        // cannot be applied for.
        WebActivityInfoDto dto = new WebActivityInfoDto();
        dto.setShow(0);
        dto.setCustomApply(0);
        // Compares the formatted dates as text, character by character. This orders correctly only
        // if the configured value uses the same fixed-width form that DateUtil.formatDate
        // produces.
        if (DateUtil.formatDate(new Date()).compareTo(sysConfigTable.getValue()) < 0) {
            return dto;
        }
        // Finds the web activity that is current by date. If there is none, the activity stays
        // hidden.
        WebActivitySurplusTable webActivity = webActivitySurplusMapper.findActivityByDate();
        if (webActivity == null) {
            return dto;
        }
        // A state list takes precedence over the country. For example, with a configured list
        // "A,B", a customer whose state is "B" passes. The country is checked by exact match only
        // when no state list is configured, and a customer with no state or country is hidden
        // whenever that filter applies.
        if (!Strings.isNullOrEmpty(webActivity.getState())) {
            List<String> state = Arrays.asList(webActivity.getState().split(","));
            if (Strings.isNullOrEmpty(infoEntity.getCustomInfo().getState()) || !state.contains(infoEntity.getCustomInfo().getState())) {
                return dto;
            }
        } else if (!Strings.isNullOrEmpty(webActivity.getCountry())) {
            if (Strings.isNullOrEmpty(infoEntity.getCustomInfo().getCountry()) || !webActivity.getCountry().equals(infoEntity.getCustomInfo().getCountry())) {
                return dto;
            }
        }
        // When agent IB numbers are configured, the customer must be matched by at least one of
        // them. A null or zero count from the mapper hides the activity.
        if (!Strings.isNullOrEmpty(webActivity.getAgentIbNo())) {
            List<String> agentIbNo = Arrays.asList(webActivity.getAgentIbNo().split(","));
            Integer count = customInfoMapper.getIbByIbNo(agentIbNo, customId);
            if (count == null || count == 0) {
                return dto;
            }
        }
        // Excluded IB numbers work the opposite way: any positive match hides the activity.
        if (!Strings.isNullOrEmpty(webActivity.getExcludeIbNo())) {
            List<String> excludeIbNo = Arrays.asList(webActivity.getExcludeIbNo().split(","));
            Integer count = customInfoMapper.getIbByIbNo(excludeIbNo, customId);
            if (count != null && count > 0) {
                return dto;
            }
        }
        // Copies the activity's display fields first, so that the setShow(1) that follows wins
        // over any copied show value.
        BeanUtils.copyProperties(webActivity, dto);
        dto.setShow(1);
        // The latest surplus record blocks a new application if it is still active (status 1), or
        // if it was added in the current calendar month. For example, a record that was added and
        // cancelled this month keeps blocking until the month changes.
        CustomActivitySurplusGiveTable table = surplusGiveMapper.getLastFirstByCustomId(customId);
        if (table != null && (1 == table.getStatus() || DateUtil.format("yyyyMM", new Date()).equals(DateUtil.format("yyyyMM", table.getAddTime())))) {
            return dto;
        }
        // Active records in the other activity tables also block. In that case the activity stays
        // visible (show 1) but customApply remains 0.
        CustomActivityGiveTable giveTable = customActivityGiveRepository.getFirstByCustomIdAndActivityStatus(customId, 1);
        if (giveTable != null) {
            return dto;
        }
        CustomActivityMonthlyGiveTable monthlyTable = monthlyGiveRepository.getByCustomIdAndStatus(customId, 1);
        if (monthlyTable != null) {
            return dto;
        }
        CustomActivityDollarTable dollarTable = activityDollarRepository.getFirstByCustomIdAndStatus(customId, 1);
        if (dollarTable != null) {
            return dto;
        }
        dto.setCustomApply(1);
        return dto;
    }

    @Override
    public Boolean getInfoOld(Long customId) throws ServiceException {
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITYU_SURPLUS_GIVE");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        if (DateUtil.formatDate(new Date()).compareTo(sysConfigTable.getValue()) < 0) {
            return false;
        }
        CustomActivitySurplusGiveTable table = surplusGiveMapper.getLastFirstByCustomId(customId);
        if (table != null && (1 == table.getStatus() || DateUtil.format("yyyyMM", new Date()).equals(DateUtil.format("yyyyMM", table.getAddTime())))) {
            return false;
        }
        CustomActivityGiveTable giveTable = customActivityGiveRepository.getFirstByCustomIdAndActivityStatus(customId, 1);
        if (giveTable != null) {
            return false;
        }
        CustomActivityMonthlyGiveTable monthlyTable = monthlyGiveRepository.getByCustomIdAndStatus(customId, 1);
        if (monthlyTable != null) {
            return false;
        }
        CustomActivityDollarTable dollarTable = activityDollarRepository.getFirstByCustomIdAndStatus(customId, 1);
        if (dollarTable != null) {
            return false;
        }
        return true;
    }

    @Override
    public BaseResultDto<List<AccountDropdownDto>> accountDropdown(AccountInfoListEntity entity) throws Exception {
        // When the remote account service answers with anything but code 200, its message is
        // passed through as an error result and no filtering happens.
        BaseResultDto<List<AccountInfoDto>> resultDto = accountInfoFeignService.accountDropdown(entity);
        if (resultDto.getCode() == 200) {
            List<AccountInfoDto> dtos = resultDto.getData();
            // Collects the customer's logins so that each blocking table is queried once with an
            // IN list, instead of once per account.
            List<Long> loginList = dtos.stream().map(AccountInfoDto::getLogin).collect(Collectors.toList());
            //当前进行中的增值金
            List<CustomActivityDepositGiveTable> deepositList = customActivityyDepositGiveRepository.getAllByActivityStatusAndLoginIn(1, loginList);
            // Accounts with an active deposit-give record (status 1) are dropped. toMap has no
            // merge function here, so two active rows for one login would make it throw
            // IllegalStateException. The give map below has the same property.
            Map<Long, Long> deepositMap = deepositList.stream().collect(Collectors.toMap(CustomActivityDepositGiveTable::getLogin, CustomActivityDepositGiveTable::getLogin));
            //当前进行中的盈赠金
            List<CustomActivityGiveTable> giveList = customActivityGiveRepository.getAllByActivityStatusAndLoginIn(1, loginList);
            Map<Long, Long> giveMap = giveList.stream().collect(Collectors.toMap(CustomActivityGiveTable::getLogin, CustomActivityGiveTable::getLogin));

            //排除账户
            List<CustomActivitySurplusExcludeTable> excludeList = surplusExcludeRepository.getAllByLoginIn(loginList);
            // The exclusion table may hold several rows for the same login, so the merge function
            // keeps the first value instead of throwing.
            Map<Long, Long> excludetMap = excludeList.stream().collect(Collectors.toMap(CustomActivitySurplusExcludeTable::getLogin, CustomActivitySurplusExcludeTable::getLogin, (a, b) -> a));

            // This config value lists the account types allowed to join. It is read once, before
            // the loop, and every account is checked against it.
            SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITYU_SURPLUS_LOGIN_TYPE");
            List<AccountDropdownDto> dropdownDtos = Lists.newArrayList();
            for (AccountInfoDto accountInfoDto : dtos) {
                if (deepositMap.containsKey(accountInfoDto.getLogin())) {
                    continue;
                }
                if (giveMap.containsKey(accountInfoDto.getLogin())) {
                    continue;
                }
                if (excludetMap.containsKey(accountInfoDto.getLogin())) {
                    continue;
                }
                // A substring test against the configured text. For example, with the value "1,8",
                // an account of type 8 is found and kept.
                if (sysConfigTable.getValue().indexOf(String.valueOf(accountInfoDto.getType())) < 0) {
                    continue;
                }
                AccountDropdownDto accountDropdownDto = new AccountDropdownDto();
                // The dropdown item is filled by matching property names, so only fields that
                // exist on both DTOs carry over.
                BeanUtils.copyProperties(accountInfoDto, accountDropdownDto);
                dropdownDtos.add(accountDropdownDto);
            }
            return BaseResultDto.success(dropdownDtos);
        }
        return BaseResultDto.error(resultDto.getMsg());
    }

    @Override
    public List<CustomActivitySurplusRuleDto> getDepositAmount(CustomActivitySurplusGiveAmountEntity entity) throws ServiceException {
        // By default, the tiers come from the highest activity id the surplus mapper knows.
        Long activityId = surplusGiveMapper.getMaxActivityId();
        // When the caller's CId is in this comma-separated config list, the tiers come instead
        // from the web activity that is current by date. With no such activity, the request fails.
        // add resolves the id the same way, so the tier list shown and the level joined refer to
        // one activity.
        SysConfigTable webActivityConfig = sysConfigService.getByCode("CUSTOM_ACTIVITY_GIVE_DEPOSIT_CID");
        if (!Strings.isNullOrEmpty(webActivityConfig.getValue())) {
            List<String> cids = Arrays.asList(webActivityConfig.getValue().split(","));
            if (cids.contains(String.valueOf(entity.getCId()))) {
                WebActivitySurplusTable webActivity = webActivitySurplusMapper.findActivityByDate();
                if (webActivity == null) {
                    throw ServiceException.exception("activity is not start");
                }
                activityId = webActivity.getId();
            }
        }


        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITYU_SURPLUS_GIVE");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        if (DateUtil.formatDate(new Date()).compareTo(sysConfigTable.getValue()) < 0) {
            throw ServiceException.exception("activity is not start");
        }
        // The count window starts at midnight of the configured start day. Each check below can
        // only move it later, never earlier.
        Date startDate = DateUtil.parseTime(sysConfigTable.getValue() + " 00:00:00");
        //1、个人只能同时参加一个活动奖励。
        //2、同一自然月内，个人只能参加一次活动，否则无法申请并提示互斥原因
        CustomActivitySurplusGiveTable table = surplusGiveMapper.getLastFirstByCustomId(entity.getCustomId());
        // A surplus record that is active, or that was added this month, stops the request. Any
        // older record moves the window start to its end time when that end time falls on or after
        // the current start day.
        if (table != null) {
            if (1 == table.getStatus() || DateUtil.format("yyyyMM", new Date()).equals(DateUtil.format("yyyyMM", table.getAddTime()))) {
                throw ServiceException.exception("custom_is_participate_activity");
            }
            if (DateUtil.formatDate(table.getEndTime()).compareTo(DateUtil.formatDate(startDate)) >= 0) {
                startDate = table.getEndTime();
            }
        }
        // Here, monthly-give and give records only push the window start. Unlike add, they do not
        // block this tier preview.
        CustomActivityMonthlyGiveTable monthlyTable = monthlyGiveMapper.getLastFirstByCustomId(entity.getCustomId());
        if (monthlyTable != null) {
            if (DateUtil.formatDate(monthlyTable.getEndTime()).compareTo(DateUtil.formatDate(startDate)) >= 0) {
                startDate = monthlyTable.getEndTime();
            }
        }

        CustomActivityGiveTable giveTable = customActivityGiveMapper.getLastFirstByCustomId(entity.getCustomId());
        if (giveTable != null) {
            if (DateUtil.formatDate(giveTable.getActivityEndTime()).compareTo(DateUtil.formatDate(startDate)) >= 0) {
                startDate = giveTable.getActivityEndTime();
            }
        }
        //当前月的开始时间开始
        if (DateUtil.formatDate(DateUtil.getMonthStart(new Date())).compareTo(DateUtil.formatDate(startDate)) >= 0) {
            startDate = DateUtil.getMonthStart(new Date());
        }
        // Writes the window start into the caller's entity, which is then sent as-is to the
        // finance service.
        entity.setStartDate(startDate);
        //校验入金阶梯
        BigDecimal depostiAmount = financeDepositFeignService.getSurplusDepositAmount(entity);
        List<CustomActivitySurplusRuleTable> list = activitySurplusRuleRepository.getByActivityId(activityId);
        List<CustomActivitySurplusRuleDto> dtoList = new ArrayList<>();
        for (CustomActivitySurplusRuleTable ruleTable : list) {
            CustomActivitySurplusRuleDto ruleDto = new CustomActivitySurplusRuleDto();
            BeanUtils.copyProperties(ruleTable, ruleDto);
            // Flags each tier the deposit total reaches. For example, with tiers needing 100, 500
            // and 1000 and a deposit of 600, the first two are flagged and the last is not.
            if (ruleTable.getNeedAmount().compareTo(depostiAmount) <= 0) {
                ruleDto.setGiveFlag(true);
            }
            dtoList.add(ruleDto);
        }
        return dtoList;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(CustomActivitySurplusGiveAddEntity entity) throws ServiceException {
        // Resolves the activity id exactly as getDepositAmount does, so the level chosen from the
        // tier list maps to a rule of the same activity.
        Long activityId = surplusGiveMapper.getMaxActivityId();
        SysConfigTable webActivityConfig = sysConfigService.getByCode("CUSTOM_ACTIVITY_GIVE_DEPOSIT_CID");
        if (!Strings.isNullOrEmpty(webActivityConfig.getValue())) {
            List<String> cids = Arrays.asList(webActivityConfig.getValue().split(","));
            if (cids.contains(String.valueOf(entity.getCId()))) {
                WebActivitySurplusTable webActivity = webActivitySurplusMapper.findActivityByDate();
                if (webActivity == null) {
                    throw ServiceException.exception("activity is not start");
                }
                activityId = webActivity.getId();
            }
        }
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITYU_SURPLUS_GIVE");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        // Customer and login are looked up before the start-date check. A missing record therefore
        // reports its own error even before the activity starts.
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(entity.getCustomId());
        if (customInfoTable == null) {
            throw ServiceException.exception("CustomInfoTable is null");
        }
        CustomLoginTable customLoginTable = customLoginService.getByLogin(entity.getLogin());
        if (customLoginTable == null) {
            throw ServiceException.exception("CustomLoginTable is null");
        }
        if (DateUtil.formatDate(new Date()).compareTo(sysConfigTable.getValue()) < 0) {
            throw ServiceException.exception("activity is not start");
        }
        Date startDate = DateUtil.parseTime(sysConfigTable.getValue() + " 00:00:00");

        //1、个人只能同时参加一个活动奖励。
        //2、同一自然月内，个人只能参加一次活动，否则无法申请并提示互斥原因
        CustomActivitySurplusGiveTable table = surplusGiveMapper.getLastFirstByCustomId(entity.getCustomId());
        if (table != null) {
            if (1 == table.getStatus() || DateUtil.format("yyyyMM", new Date()).equals(DateUtil.format("yyyyMM", table.getAddTime()))) {
                throw ServiceException.exception("custom_is_participate_activity");
            }
            if (DateUtil.formatDate(table.getEndTime()).compareTo(DateUtil.formatDate(startDate)) >= 0) {
                startDate = table.getEndTime();
            }
        }
        CustomActivityMonthlyGiveTable monthlyTable = monthlyGiveMapper.getLastFirstByCustomId(entity.getCustomId());
        if (monthlyTable != null) {
            if (1 == monthlyTable.getStatus()) {
                throw ServiceException.exception("custom_is_participate_activity");
            }
            if (DateUtil.formatDate(monthlyTable.getEndTime()).compareTo(DateUtil.formatDate(startDate)) >= 0) {
                startDate = monthlyTable.getEndTime();
            }
        }

        CustomActivityGiveTable giveTable = customActivityGiveMapper.getLastFirstByCustomId(entity.getCustomId());
        if (giveTable != null) {
            if (1 == giveTable.getActivityStatus()) {
                throw ServiceException.exception("custom_is_participate_activity");
            }
            if (DateUtil.formatDate(giveTable.getActivityEndTime()).compareTo(DateUtil.formatDate(startDate)) >= 0) {
                startDate = giveTable.getActivityEndTime();
            }
        }

        CustomActivityDollarTable dollarTable = activityDollarRepository.getFirstByCustomIdAndStatus(entity.getCustomId(), 1);
        if (dollarTable != null) {
            throw ServiceException.exception("custom_is_participate_activity");
        }
        //当前月的开始时间开始
        if (DateUtil.formatDate(DateUtil.getMonthStart(new Date())).compareTo(DateUtil.formatDate(startDate)) >= 0) {
            startDate = DateUtil.getMonthStart(new Date());
        }

        //校验入金阶梯
        CustomActivitySurplusGiveAmountEntity amountEntity = new CustomActivitySurplusGiveAmountEntity();
        amountEntity.setLogin(entity.getLogin());
        amountEntity.setStartDate(startDate);
        BigDecimal depostiAmount = financeDepositFeignService.getSurplusDepositAmount(amountEntity);
        // Loads the rule for the chosen level and rejects the join when its required amount
        // exceeds the deposits. For example, if the rule needs 500 and 450 was deposited, the join
        // fails.
        CustomActivitySurplusRuleTable ruleTable = activitySurplusRuleRepository.getFirstByActivityIdAndLevel(activityId, entity.getLevel());
        if (ruleTable.getNeedAmount().compareTo(depostiAmount) > 0) {
            throw ServiceException.exception("deposit amount not enough，Please select the gear again");
        }
        // Reads live equity and credit for the login on its platform to record the starting
        // balance.
        AccountInfoView view = accountInfoMapper.getAccountByLoginAndPlatform(customLoginTable.getLogin(), customLoginTable.getPlatform());
        CustomActivitySurplusGiveTable surplusGiveTable = new CustomActivitySurplusGiveTable();
        // Copies the request, then the customer, then the rule. When property names collide, a
        // later copy overwrites an earlier one, so rule values win over customer values, which win
        // over request values. The explicit setters that follow override all three.
        BeanUtils.copyProperties(entity, surplusGiveTable);
        BeanUtils.copyProperties(customInfoTable, surplusGiveTable);
        BeanUtils.copyProperties(ruleTable, surplusGiveTable);
        // Clears any id copied from the customer or rule row, so the record is saved as a new row
        // rather than under another table's id.
        surplusGiveTable.setId(null);
        surplusGiveTable.setActivityId(activityId);
        surplusGiveTable.setCustomId(customInfoTable.getId());
        surplusGiveTable.setName(CustomInfoUtil.getName(customInfoTable));
        // A new record starts as active (status 1), with credit in place (revokeCredit 1) and no
        // balance grant made yet (withdrawStatus 1).
        surplusGiveTable.setStatus(1);
        surplusGiveTable.setRevokeCredit(1);
        surplusGiveTable.setWithdrawStatus(1);
        surplusGiveTable.setAddTime(new Date());
        // The starting balance is equity minus credit, with a missing value treated as 0. For
        // example, equity 1500 and credit 500 give 1000.
        surplusGiveTable.setBalance((view.getEquity() == null ? BigDecimal.ZERO : view.getEquity()).subtract(view.getCredit() == null ? BigDecimal.ZERO : new BigDecimal(view.getCredit().toString())));
        surplusGiveTable.setCompleteVolume(BigDecimal.ZERO);
        surplusGiveTable.setDepositAmount(depostiAmount);
        // The end date is computed from the request's addTime, not from the server time stored on
        // the record just above.
        surplusGiveTable.setEndDate(DateUtil.addDate(entity.getAddTime(), 30));

        // The saved id is used next as the operation log's giveId and inside the credit message's
        // giveContent, so it must be set by this save.
        surplusGiveRepository.save(surplusGiveTable);

        // The customer is logged as the operator, with operateType 1.
        addSurplusOperate(surplusGiveTable.getId(), "add", surplusGiveTable.getCustomId(), surplusGiveTable.getName(), 1);
        // The risk rule is queued before the credit grant. The grant carries the record's full
        // amount as a positive value.
        sendFinanceSreditRule(surplusGiveTable);
        sendFinanceSredit(surplusGiveTable, surplusGiveTable.getAmount(), "参加月盈赠金活动添加信用:");
    }

    @Transactional(rollbackFor = Exception.class)
    public void addSurplusOperate(Long giveId, String operate, Long operateId, String operateName, Integer operateType) {
        CustomActivitySurplusOperateTable operateTable = new CustomActivitySurplusOperateTable();
        operateTable.setGiveId(giveId);
        operateTable.setOperate(operate);
        operateTable.setOperateId(operateId);
        operateTable.setOperateName(operateName);
        operateTable.setOperateType(operateType);
        operateTable.setAddTime(new Date());
        operateTable.setAddUser(operateId);
        surplusOperateRepository.save(operateTable);
    }

    @Override
    public List<CustomActivitySurplusGiveDto> customSearcherList(CustomActivitySurplusGiveSearcherEntity entity) throws ServiceException {
        // Clears paging on the caller's searcher, which is changed in place, and reuses the paged
        // query to build the full result list.
        entity.setPage(null);
        List<CustomActivitySurplusGiveTable> lists = surplusGiveMapper.pageList(entity);
        List<CustomActivitySurplusGiveDto> dtos = new ArrayList<>(lists.size());
        for (CustomActivitySurplusGiveTable table : lists) {
            CustomActivitySurplusGiveDto dto = new CustomActivitySurplusGiveDto();
            BeanUtils.copyProperties(table, dto);
            dtos.add(dto);
        }
        return dtos;
    }

    @JmsListener(destination = "CUSTOM_ACTIVITY_SURPLUS_GIVE")
    @Transactional(rollbackFor = Exception.class)
    public void revokeCredit(String content) throws ServiceException {
        // Logs the raw payload first, so that messages dropped by the checks below can still be
        // traced.
        log.info(String.format("CUSTOM_ACTIVITY_SURPLUS_GIVE_CANCEL,content:%s", content));
        // Of the parsed cancel entity, only the login is used.
        CustomActivityDepositGiveCancelEntity entity = JSON.parseObject(content, CustomActivityDepositGiveCancelEntity.class);
        // Returning normally instead of throwing lets the listener complete, so an unusable
        // message is only logged.
        if (entity == null) {
            log.error("CUSTOM_ACTIVITY_SURPLUS_GIVE_CANCEL,callbackEntity is null");
            return;
        }
        // Only an active record whose credit has not yet been revoked matches. A repeated message
        // therefore finds nothing and changes nothing.
        CustomActivitySurplusGiveTable table = surplusGiveRepository.findFirstByLoginAndStatusAndRevokeCredit(entity.getLogin(), 1, 1);
        if (table == null) {
            log.error("CUSTOM_ACTIVITY_SURPLUS_GIVE_CANCEL,surplusGiveTable error:" + content);
            return;
        }
        // revokeCredit 2 stops cancel, complete, the task and the withdrawal listener from queuing
        // a credit deduction. It is also the only state recoverCreadit accepts.
        table.setRevokeCredit(2);
        surplusGiveRepository.save(table);
        // System action: operator id, name and type are all null.
        addSurplusOperate(table.getId(), "revokeCreadit", null, null, null);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void recoverCreadit(Long id, InfoEntity infoEntity) throws ServiceException {
        CustomActivitySurplusGiveTable surplusGiveTable = surplusGiveRepository.findFirstById(id);
        // A customer context may only touch its own record. When getCustomInfo() is null, the
        // caller is treated as back office and no ownership check applies.
        if (surplusGiveTable == null || (null != infoEntity.getCustomInfo() && !infoEntity.getCustomInfo().getId().equals(surplusGiveTable.getCustomId()))) {
            throw ServiceException.exception("info_not_found");
        }
        // Recovery is allowed only from the revoked state (revokeCredit 2).
        if (2 != surplusGiveTable.getRevokeCredit()) {
            throw ServiceException.exception("parameter_error");
        }

        // A customer must first hold at least the credited amount as own funds. For example,
        // equity 1200 and credit 300 leave 900, which is below a creditAmount of 1000, so the
        // request is refused. Back-office recovery skips this check.
        if (null != infoEntity.getCustomInfo()) {
            AccountInfoView view = accountInfoMapper.getAccountByLoginAndPlatform(surplusGiveTable.getLogin(), surplusGiveTable.getPlatform());
            BigDecimal balance = view.getEquity()
                    .subtract(new BigDecimal(view.getCredit().toString()));
            if (balance.compareTo(surplusGiveTable.getCreditAmount()) < 0) {
                throw ServiceException.exception("please recharge first");
            }
        }

        surplusGiveTable.setRevokeCredit(1);
        surplusGiveRepository.save(surplusGiveTable);
        // The operator type records who acted: 1 with the customer's id and name, or 2 with the
        // IB's id and name.
        if (null != infoEntity.getCustomInfo()) {
            addSurplusOperate(surplusGiveTable.getId(), "recoverCreadit", surplusGiveTable.getCustomId(), surplusGiveTable.getName(), 1);
        } else {
            addSurplusOperate(surplusGiveTable.getId(), "recoverCreadit", infoEntity.getIbInfo().getId(), infoEntity.getIbInfo().getName(), 2);
        }
        // Recovery re-sends both messages that add sent, restoring the risk rule and granting the
        // full amount again as credit.
        sendFinanceSreditRule(surplusGiveTable);
        sendFinanceSredit(surplusGiveTable, surplusGiveTable.getAmount(), "月盈赠金活动恢复信用:");
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancel(Long id, InfoEntity infoEntity) throws ServiceException {
        CustomActivitySurplusGiveTable table = surplusGiveRepository.findFirstById(id);
        // Uses the same ownership rule as recoverCreadit.
        if (table == null || (null != infoEntity.getCustomInfo() && !infoEntity.getCustomInfo().getId().equals(table.getCustomId()))) {
            throw ServiceException.exception("info_not_found");
        }


        // Only an active record (status 1) can be cancelled. A repeated cancel fails with this
        // error.
        if (1 != table.getStatus()) {
            throw ServiceException.exception("custom is not cancel");
        }
        // Status 3 marks a cancelled record. Its end time later limits the deposit window of the
        // next join.
        table.setStatus(3);
        table.setEndTime(new Date());

        surplusGiveRepository.save(table);
        if (null != infoEntity.getCustomInfo()) {
            addSurplusOperate(table.getId(), "cancel", table.getCustomId(), table.getName(), 1);
        } else {
            addSurplusOperate(table.getId(), "cancel", infoEntity.getIbInfo().getId(), infoEntity.getIbInfo().getName(), 2);
        }
        // The credit is taken back by queuing the negated amount, for example −100 for an amount
        // of 100. When revokeCredit is 2, no deduction is queued.
        if (1 == table.getRevokeCredit()) {
            sendFinanceSredit(table, BigDecimal.ZERO.subtract(table.getAmount()), "取消月盈赠金活动扣除信用:");
        }
    }

    @Override
    public ResultWithPagerDto<CustomActivitySurplusGiveDto> pageList(CustomActivitySurplusGiveSearcherEntity entity) throws ServiceException {
        // Counts first. A null or zero count returns only the pager, without running the page
        // query.
        Integer count = surplusGiveMapper.countList(entity);
        // PageDto.format derives the pager from the searcher's paging fields and the total count.
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            List<CustomActivitySurplusGiveTable> lists = surplusGiveMapper.pageList(entity);
            if (lists != null && lists.size() > 0) {
                List<CustomActivitySurplusGiveDto> dtos = new ArrayList<>(lists.size());
                for (CustomActivitySurplusGiveTable table : lists) {
                    CustomActivitySurplusGiveDto dto = new CustomActivitySurplusGiveDto();
                    BeanUtils.copyProperties(table, dto);
                    dtos.add(dto);
                }
                return ResultWithPagerDto.success(pageDto, dtos);
            } else {
                return ResultWithPagerDto.success(pageDto);
            }
        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void complete(Long id, InfoEntity infoEntity) throws ServiceException {
        // There is no ownership check. This path reads getIbInfo() unconditionally, so it expects
        // a back-office caller with IB info set.
        CustomActivitySurplusGiveTable table = surplusGiveRepository.findFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }

        // Only an active record (status 1) can be completed, so completing twice fails.
        if (1 != table.getStatus()) {
            throw ServiceException.exception("custom is not complete");
        }
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(table.getCustomId());
        if (customInfoTable == null) {
            throw ServiceException.exception("CustomInfoTable is null");
        }
        table.setStatus(2);
        table.setEndTime(new Date());

        surplusGiveRepository.save(table);
        addSurplusOperate(table.getId(), "complete", infoEntity.getIbInfo().getId(), infoEntity.getIbInfo().getName(), 2);
        // The deduction queued here returns through callbackCredit. Because the status is now 2,
        // that callback turns the credit into a balance grant.
        if (1 == table.getRevokeCredit()) {
            sendFinanceSredit(table, BigDecimal.ZERO.subtract(table.getAmount()), "完成月盈赠金活动扣除信用:");
        }

        // The success email is sent last. Mail errors are swallowed inside, so they cannot undo
        // the completion.
        sendActivitySurplusGiveSuccessEmail(customInfoTable, table);
    }

    @Override
    public List<CustomActivitySurplusGiveDto> searcherListExport(CustomActivitySurplusGiveSearcherEntity entity) {
        // Behaves like customSearcherList: clears paging on the caller's searcher and returns
        // every matching row as DTOs.
        entity.setPage(null);
        List<CustomActivitySurplusGiveTable> lists = surplusGiveMapper.pageList(entity);
        List<CustomActivitySurplusGiveDto> dtos = new ArrayList<>(lists.size());
        for (CustomActivitySurplusGiveTable table : lists) {
            CustomActivitySurplusGiveDto dto = new CustomActivitySurplusGiveDto();
            BeanUtils.copyProperties(table, dto);
            dtos.add(dto);
        }
        return dtos;
    }

    @Override
    public CustomActivitySurplusGiveTable getSurplusGive(Long customId, Long login) {
        // Returns the customer's active record (status 1) for one login. The overload below drops
        // the login filter.
        return surplusGiveRepository.getByCustomIdAndLoginAndAndStatus(customId, login, 1);
    }

    @Override
    public CustomActivitySurplusGiveTable getSurplusGive(Long customId) {
        return surplusGiveRepository.getByCustomIdAndStatus(customId, 1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void surplusGiveCompleteTask() throws ServiceException {
        // All active records are processed in one transaction, so an exception thrown for one
        // record rolls back the saves of every record in the run.
        List<CustomActivitySurplusGiveTable> list = surplusGiveRepository.findByStatus(1);
        for (CustomActivitySurplusGiveTable table : list) {
            // Records whose customer or login row is missing are skipped and stay active for the
            // next run.
            CustomInfoTable customInfoTable = customInfoRepository.findFirstById(table.getCustomId());
            if (customInfoTable == null) {
                log.error("customInfoTable is null");
                continue;
            }

            CustomLoginTable customLoginTable = customLoginService.getByLogin(table.getLogin());
            if (customLoginTable == null) {
                log.error("customLoginTable is null");
                continue;
            }
            // Sums the traded volume on the record's login and platform since the record was
            // added. A null sum counts as 0.
            Float volumeSum = tradeHistoryMapper.getVolumeSumByCategory(table.getLogin(), table.getAddTime(), table.getPlatform());
            if (volumeSum == null) {
                volumeSum = 0f;
            }
            // Going through Float.toString keeps the decimal text, so 0.1f becomes exactly 0.1.
            // Accounts of type 8 have their volume divided by 100, for example 250 becomes 2.50.
            // Dividing by 100 always terminates, so divide without a scale cannot throw.
            BigDecimal volume = 8L == customLoginTable.getType().longValue() ? new BigDecimal(volumeSum.toString()).divide(new BigDecimal("100")) : new BigDecimal(volumeSum.toString());
            table.setCompleteVolume(volume);
            // Reaching the required volume completes the record at once, even before the end date.
            if (volume.compareTo(table.getNeedVolume()) >= 0) {
                table.setStatus(2);
                table.setEndTime(new Date());
                surplusGiveRepository.save(table);
                addSurplusOperate(table.getId(), "complete", null, null, null);
                sendActivitySurplusGiveSuccessEmail(customInfoTable, table);

            } else if (DateUtil.formatDate(new Date()).compareTo(DateUtil.formatDate(table.getEndDate())) <= 0) {
                surplusGiveRepository.save(table);
                continue;
            } else {
                // Past the end date without enough volume, the record ends with status 4 and a
                // failure email.
                table.setStatus(4);
                table.setEndTime(new Date());
                surplusGiveRepository.save(table);
                addSurplusOperate(table.getId(), "end", null, null, null);
                sendActivitySurplusGiveFailEmail(customInfoTable, table);
            }
            // Both final outcomes take back the credit while revokeCredit is 1. The message text
            // is chosen from the status just set.
            if (1 == table.getRevokeCredit()) {
                sendFinanceSredit(table, BigDecimal.ZERO.subtract(table.getAmount()), (table.getStatus() == 2 ? "完成" : "结束") + "月盈赠金活动扣除信用:");
            }

        }
    }

    @JmsListener(destination = "CUSTOM_ACTIVITY_SURPLUS_GIVE_END")
    @Transactional(rollbackFor = Exception.class)
    public void endUcoinReward(String content) throws ServiceException {
        // Logs the raw withdrawal notice before parsing, for tracing.
        log.info(String.format("CUSTOM_ACTIVITY_SURPLUS_GIVE_END,content:%s", content));
        CustomActivityWithdrawNoticeEntity entity = JSON.parseObject(content, CustomActivityWithdrawNoticeEntity.class);
        if (entity == null) {
            log.error("CUSTOM_ACTIVITY_SURPLUS_GIVE_END,entity is null");
            return;
        }
        // Matches only the customer's active record (status 1) on the notified login. Otherwise
        // the notice is ignored.
        CustomActivitySurplusGiveTable surplusGiveTable = surplusGiveRepository.getByCustomIdAndLoginAndAndStatus(entity.getCustomId(), entity.getLogin(), 1);
        if (surplusGiveTable == null) {
            log.error("CUSTOM_ACTIVITY_SURPLUS_GIVE_END,surplusGiveTable is null");
            return;
        }
        // A missing customer or account view ends processing quietly, leaving the record active.
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(surplusGiveTable.getCustomId());
        if (customInfoTable == null) {
            return;
        }
        AccountInfoView view = accountInfoMapper.getAccountByLoginAndPlatform(surplusGiveTable.getLogin(), surplusGiveTable.getPlatform());
        if (view == null) {
            return;
        }
        // The own balance is taken before the deduction message is queued. For example, equity
        // 2000 and credit 500 give 1500, and a withdrawal of 300 leaves the principal 1200 shown
        // in the email.
        BigDecimal balance = view.getEquity()
                .subtract(new BigDecimal(view.getCredit().toString()));

        // A withdrawal ends the record with status 4, the same final status the task uses for an
        // expired record, and here also stamps the modify time.
        surplusGiveTable.setStatus(4);
        surplusGiveTable.setEndTime(new Date());
        surplusGiveTable.setModifyTime(new Date());
        surplusGiveRepository.save(surplusGiveTable);
        // The credit is deducted only when it was not already revoked.
        if (1 == surplusGiveTable.getRevokeCredit()) {
            sendFinanceSredit(surplusGiveTable, BigDecimal.ZERO.subtract(surplusGiveTable.getAmount()), "取款结束月盈赠金活动扣除信用:");
        }
        sendActivitySurplusGiveEndEmail(customInfoTable, surplusGiveTable, entity.getAmount(), balance.subtract(entity.getAmount()));
    }

    /**
     * 参加月盈赠金活动 送信用回调
     *
     * @param content
     * @throws Exception
     */
    @JmsListener(destination = "CUSTOM_ACTIVITY_SURPLUS_GIVE_CALLBACK")
    @Transactional(rollbackFor = Exception.class)
    public void callbackCredit(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_SURPLUS_GIVE_CALLBACK,content:%s", content));
        // Parses the finance result for a credit message that sendFinanceSredit or
        // sendFinanceDepositGive queued with this queue's name as its note.
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_SURPLUS_GIVE_CALLBACK,callbackEntity is null");
            return;
        }
        // A result without giveContent cannot be matched to a record and is only logged.
        if (Strings.isNullOrEmpty(callbackEntity.getGiveContent())) {
            log.error("CUSTOM_ACTIVITY_SURPLUS_GIVE_CALLBACK,giveContent is null:" + content);
            return;
        }
        // giveContent is a text prefix ending in a colon, followed by the record id. For example,
        // "prefix:42" splits into two parts, and the second part gives id 42.
        String[] spString = callbackEntity.getGiveContent().split(":");
        if (spString.length < 2) {
            log.error("CUSTOM_ACTIVITY_SURPLUS_GIVE_CALLBACK,giveContent error:" + content);
            return;
        }
        // A non-numeric id makes parseLong throw NumberFormatException, which leaves this listener
        // through the rollback rule.
        Long id = Long.parseLong(spString[1]);

        CustomActivitySurplusGiveTable table = surplusGiveRepository.findFirstById(id);
        if (table == null) {
            log.error("CUSTOM_ACTIVITY_SURPLUS_GIVE_CALLBACK, CustomActivitySurplusGiveTable is null:" + content);
            return;
        }
        // Only a successful result (depositStatus 2) for a completed record that still has credit
        // in place and no balance grant turns into a balance grant. Results for the join grant
        // (status 1), a cancellation (3) or an ended record (4) change nothing.
        if (2 == callbackEntity.getDepositStatus() && 2 == table.getStatus() && 1 == table.getRevokeCredit() && 1 == table.getWithdrawStatus()) {
            // Both flags move to 2 before the grant is queued. A duplicate callback, or the
            // callback of that grant itself, then fails the check above.
            table.setRevokeCredit(2);
            table.setWithdrawStatus(2);
            surplusGiveRepository.save(table);
            sendFinanceDepositGive(table);
        }
    }

    /**
     * 发送撤销信用风控规则
     *
     * @param surplusGiveTable
     * @throws ServiceException
     */
    public void sendFinanceSreditRule(CustomActivitySurplusGiveTable surplusGiveTable) throws ServiceException {
        // Targets the record's login and platform with a fixed ratio of 20. It is sent when
        // joining and again on credit recovery.
        RiskRevokeCreditRuleLoginAddEntity ruleEntity = new RiskRevokeCreditRuleLoginAddEntity();
        ruleEntity.setLogin(surplusGiveTable.getLogin());
        ruleEntity.setPlatform(surplusGiveTable.getPlatform());
        ruleEntity.setRatio(new BigDecimal(20));
        mqSendService.send("RISK_REVOKE_CREDIT_RULE_LOGIN", ruleEntity);
    }

    /**
     * 赠送 或者 扣除 信用
     *
     * @param surplusGiveTable
     * @param amount
     * @param giveContent
     * @throws ServiceException
     */
    public void sendFinanceSredit(CustomActivitySurplusGiveTable surplusGiveTable, BigDecimal amount, String giveContent) throws ServiceException {
        FinanceDepositGiveAddEntity financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
        financeDepositGiveAddEntity.setCustomId(surplusGiveTable.getCustomId());
        financeDepositGiveAddEntity.setLogin(surplusGiveTable.getLogin());
        // The same message serves both grant and deduction. Callers pass a positive amount to add
        // credit, or a value negated from zero to remove it.
        financeDepositGiveAddEntity.setType(Constants.MANAGER_CREDIT);
        financeDepositGiveAddEntity.setAmount(amount);
        // Appends the record id after the caller's colon-terminated text, which is the format
        // callbackCredit splits to find the record.
        financeDepositGiveAddEntity.setGiveContent(giveContent + surplusGiveTable.getId());
        // The note carries the name of the queue that callbackCredit listens on.
        financeDepositGiveAddEntity.setNote("CUSTOM_ACTIVITY_SURPLUS_GIVE_CALLBACK");
        financeDepositGiveAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
        mqSendService.send("CUSTOM_ACTIVITY_GIVE", financeDepositGiveAddEntity);
    }

    /**
     * 完成月盈赠金活动添加赠金
     *
     * @param surplusGiveTable
     * @throws ServiceException
     */
    public void sendFinanceDepositGive(CustomActivitySurplusGiveTable surplusGiveTable) throws ServiceException {
        FinanceDepositGiveAddEntity financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
        financeDepositGiveAddEntity.setCustomId(surplusGiveTable.getCustomId());
        financeDepositGiveAddEntity.setLogin(surplusGiveTable.getLogin());
        // Unlike sendFinanceSredit, this sends the record's amount as a balance-type give instead
        // of credit.
        financeDepositGiveAddEntity.setType(Constants.MANAGER_BALANCE);
        financeDepositGiveAddEntity.setAmount(surplusGiveTable.getAmount());
        // The giveContent keeps the colon-plus-id form, so its callback resolves to the record.
        // Since revokeCredit is already 2 by then, that callback does nothing.
        financeDepositGiveAddEntity.setGiveContent("完成月盈赠金活动添加赠金:" + surplusGiveTable.getId());
        financeDepositGiveAddEntity.setNote("CUSTOM_ACTIVITY_SURPLUS_GIVE_CALLBACK");
        financeDepositGiveAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
        mqSendService.send("CUSTOM_ACTIVITY_GIVE", financeDepositGiveAddEntity);
    }

    private void sendActivitySurplusGiveSuccessEmail(CustomInfoTable customInfoTable, CustomActivitySurplusGiveTable table) throws ServiceException {
        // The eight template placeholders each take a string value. Amounts are formatted with two
        // decimals.
        Map<String, String> map = new HashMap<>(8);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        map.put("V_LOGIN_V", String.valueOf(table.getLogin()));
        map.put("V_PLATFORM_V", table.getPlatform());
        // The deposit amount is passed as a BigDecimal straight to %.2f, which Formatter accepts.
        // The other amounts go through doubleValue() first.
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", table.getDepositAmount()));
        map.put("V_NEED_VOLUME_V", String.format("%.2f", table.getNeedVolume().doubleValue()));
        map.put("V_AMOUNT_V", String.format("%.2f", table.getAmount().doubleValue()));
        map.put("V_VOLUME_V", String.format("%.2f", table.getCompleteVolume().doubleValue()));
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME CUSTOM ACTIVITY SURPLUS GIVE SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_ACTIVITY_SURPLUS_GIVE_SUCCESS);
        sysEmailSendEntity.setMap(map);
        // Customers that CountryUtil.isCN accepts get the CN template, and all others get the EN
        // template.
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_SURPLUS_GIVE_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_SURPLUS_GIVE_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        // Failures are printed and swallowed, so a mail error never rolls back the state change
        // that triggered the email.
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendActivitySurplusGiveFailEmail(CustomInfoTable customInfoTable, CustomActivitySurplusGiveTable table) throws ServiceException {
        // Fills the same placeholders as the success email. Only the subject, the enum and the
        // template names differ.
        Map<String, String> map = new HashMap<>(8);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        map.put("V_LOGIN_V", String.valueOf(table.getLogin()));
        map.put("V_PLATFORM_V", table.getPlatform());
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", table.getDepositAmount()));
        map.put("V_NEED_VOLUME_V", String.format("%.2f", table.getNeedVolume().doubleValue()));
        map.put("V_AMOUNT_V", String.format("%.2f", table.getAmount().doubleValue()));
        map.put("V_VOLUME_V", String.format("%.2f", table.getCompleteVolume().doubleValue()));
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME CUSTOM ACTIVITY SURPLUS GIVE FAIL");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_ACTIVITY_SURPLUS_GIVE_FAIL);
        sysEmailSendEntity.setMap(map);
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_SURPLUS_GIVE_FAIL_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_SURPLUS_GIVE_FAIL_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void sendActivitySurplusGiveEndEmail(CustomInfoTable customInfoTable, CustomActivitySurplusGiveTable table, BigDecimal withdrawAmount, BigDecimal balance) throws ServiceException {
        // Adds three withdrawal placeholders to the eight shared ones.
        Map<String, String> map = new HashMap<>(11);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        map.put("V_LOGIN_V", String.valueOf(table.getLogin()));
        map.put("V_PLATFORM_V", table.getPlatform());
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", table.getDepositAmount()));
        map.put("V_NEED_VOLUME_V", String.format("%.2f", table.getNeedVolume().doubleValue()));
        map.put("V_AMOUNT_V", String.format("%.2f", table.getAmount().doubleValue()));
        map.put("V_VOLUME_V", String.format("%.2f", table.getCompleteVolume().doubleValue()));
        map.put("V_WITHDRAW_AMOUNT_V", String.format("%.2f", withdrawAmount.doubleValue()));
        // V_BALANCE_V is the balance stored when the record was added. V_PRINCIPAL_V is the
        // current own balance minus the withdrawal, as passed in by endUcoinReward.
        map.put("V_BALANCE_V", String.format("%.2f", table.getBalance().doubleValue()));
        map.put("V_PRINCIPAL_V", String.format("%.2f", balance.doubleValue()));
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME CUSTOM ACTIVITY SURPLUS GIVE END");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_ACTIVITY_SURPLUS_GIVE_END);
        sysEmailSendEntity.setMap(map);
        // Uses the same CN or EN template choice as the other emails.
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_SURPLUS_GIVE_END_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_SURPLUS_GIVE_END_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        // As in the other emails, send errors are only printed.
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
