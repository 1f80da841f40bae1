/*
 * Runs a customer deposit-and-trading activity. It decides whether the currently dated activity is
 * shown to a customer and whether they may join, records a three-month participation, settles
 * expired participations, and pays out rewards against the settled totals. Participation records
 * move through status 1 (running, set on join or reactivation), 3 (cancelled) and 2 (settled by
 * the scheduled task), and the operations that change an existing record first check the status
 * they need. Settlement stores the deposit total from the finance service and per-month trade
 * volumes as JSON; the rule listing reads these and the reward claim reads and consumes them.
 * Joining and reactivating are refused while the customer has a running monthly-cashback,
 * activity-give or surplus-give record.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.CustomActivityDollarMapper;
import com.crm.activity.dao.mapper.CustomInfoMapper;
import com.crm.activity.dao.mapper.TradeHistoryMapper;
import com.crm.activity.dao.mapper.WebActivityDollarMapper;
import com.crm.activity.dao.repository.CustomActivityDollarGiveRepository;
import com.crm.activity.dao.repository.CustomActivityDollarRepository;
import com.crm.activity.dao.repository.CustomActivityGiveRepository;
import com.crm.activity.dao.repository.CustomActivityMonthlyGiveRepository;
import com.crm.activity.dao.repository.CustomActivitySurplusGiveRepository;
import com.crm.activity.dao.repository.CustomInfoRepository;
import com.crm.activity.dao.repository.WebActivityDollarRuleRepository;
import com.crm.activity.service.CustomActivityDollarService;
import com.crm.activity.service.CustomWalletHistoryService;
import com.crm.activity.service.FinanceDepositFeignService;
import com.crm.rely.backend.core.constant.CustomWalletSourceEnum;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.dollar.CustomActivityDollarDto;
import com.crm.rely.backend.core.dto.custom.activity.dollar.CustomActivityDollarGiveDto;
import com.crm.rely.backend.core.dto.custom.activity.dollar.CustomActivityDollarRuleDto;
import com.crm.rely.backend.core.dto.custom.activity.dollar.CustomActivityDollarVolumeDto;
import com.crm.rely.backend.core.dto.web.activity.WebActivityInfoDto;
import com.crm.rely.backend.core.entity.custom.activity.dollar.CustomActivityDollaVolumeEntity;
import com.crm.rely.backend.core.entity.custom.activity.dollar.CustomActivityDollarAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.dollar.CustomActivityDollarGiveEntity;
import com.crm.rely.backend.core.entity.custom.activity.dollar.CustomActivityDollarSearcherEntity;
import com.crm.rely.backend.core.entity.custom.activity.monthly.CustomActivityMonthlyGiveAmountEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.custom.wallet.history.CustomWalletHistoryAddEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDollarGiveTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityDollarTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityGiveTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityMonthlyGiveTable;
import com.crm.rely.backend.core.pojo.table.CustomActivitySurplusGiveTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.WebActivityDollarRuleTable;
import com.crm.rely.backend.core.pojo.table.WebActivityDollarTable;
import com.crm.rely.backend.core.pojo.view.TradeHistoryView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @Description: 美金蓝海运动服务
 **/
@Service
public class CustomActivityDollarServiceImpl implements CustomActivityDollarService {
    private static final Logger log = LoggerFactory.getLogger(CustomActivityDollarServiceImpl.class);
    @Autowired
    private CustomInfoRepository customInfoRepository;
    @Autowired
    private EmailService emailService;
    @Autowired
    private CustomActivityDollarRepository activityDollarRepository;
    @Autowired
    private CustomActivityDollarMapper activityDollarMapper;
    @Autowired
    private CustomActivityDollarGiveRepository activityDollarGiveRepository;
    @Autowired
    private WebActivityDollarMapper webActivityDollarMapper;
    @Autowired
    private WebActivityDollarRuleRepository webActivityDollarRuleRepository;
    @Autowired
    private CustomActivityMonthlyGiveRepository monthlyGiveRepository;
    @Autowired
    private CustomActivitySurplusGiveRepository surplusGiveRepository;
    @Autowired
    private CustomActivityGiveRepository customActivityGiveRepository;
    @Autowired
    private FinanceDepositFeignService financeDepositFeignService;
    @Autowired
    private TradeHistoryMapper tradeHistoryMapper;
    @Autowired
    private CustomWalletHistoryService customWalletHistoryService;
    @Autowired
    private CustomInfoMapper customInfoMapper;

    /**
     * @param infoEntity 用户基本信息
     * @Description 获取美金蓝海运动状态, 是否显示, 是否可以申请
     */
    @Override
    public WebActivityInfoDto getInfo(InfoEntity infoEntity) throws ServiceException {
        // The returned DTO starts hidden and not joinable (show 0, customApply 0); each early
        // return below leaves one or both flags at 0, so callers get a usable object rather than
        // null.
        Long customId = infoEntity.getCustomInfo().getId();
        WebActivityInfoDto dto = new WebActivityInfoDto();
        dto.setShow(0);
        dto.setCustomApply(0);
        // 获取蓝海运动详情
        WebActivityDollarTable webActivity = webActivityDollarMapper.findActivityByDate();
        if (webActivity == null) {
            return dto;
        }
        // 检测 国家/州是否符合 运动条件
        if (!Strings.isNullOrEmpty(webActivity.getState())) {// 如果州有限制
            List<String> state = Arrays.asList(webActivity.getState().split(","));
            if (Strings.isNullOrEmpty(infoEntity.getCustomInfo().getState())
                    || !state.contains(infoEntity.getCustomInfo().getState())) {
                return dto;
            }
        } else if (!Strings.isNullOrEmpty(webActivity.getCountry())) {// 如果国家有限制
            if (Strings.isNullOrEmpty(infoEntity.getCustomInfo().getCountry())
                    || !webActivity.getCountry().equals(infoEntity.getCustomInfo().getCountry())) {
                return dto;
            }
        }
        // 检测 代理商号/排除代理商号码
        if (!Strings.isNullOrEmpty(webActivity.getAgentIbNo())) {// 如果代理商限制
            // The mapper counts matches between the listed agent numbers and this customer; a null
            // or zero count hides the activity.
            List<String> agentIbNo = Arrays.asList(webActivity.getAgentIbNo().split(","));
            Integer count = customInfoMapper.getIbByIbNo(agentIbNo, customId);
            if (count == null || count.intValue() == 0) {// 不是指定的代理商的下级用户
                return dto;
            }
        }
        // The exclusion list is checked independently of the agent list, so a customer matched by
        // both lists is still hidden.
        if (!Strings.isNullOrEmpty(webActivity.getExcludeIbNo())) {
            List<String> excludeIbNo = Arrays.asList(webActivity.getExcludeIbNo().split(","));
            Integer count = customInfoMapper.getIbByIbNo(excludeIbNo, customId);
            if (count != null && count.intValue() > 0) {
                return dto;
            }
        }
        // Activity details are copied only after every filter has passed, so a customer who fails
        // a filter gets no activity data, only the zero flags.
        BeanUtils.copyProperties(webActivity, dto);
        dto.setShow(1);// 如果检测上面没问题则显示
        // 检测最近一次申请该活动的记录状态
        CustomActivityDollarTable table = activityDollarMapper.getLastFirstByCustomId(customId);
        if (table != null) {
            // 判断最近一次活动申请状态
            if (1 == table.getStatus().intValue()) {// 如果最近一次是进行中
                // 用户不可申请
                return dto;
            }
            if (webActivity.getId().equals(table.getActivityId())) {// 如果本活动已经申请
                // 用户不可申请
                return dto;
            }
        }
        // The last gate is the cross-activity conflict check; only after it passes does
        // customApply become 1.
        if (!getInfoFlag(customId)) {
            return dto;
        }
        dto.setCustomApply(1);
        return dto;
    }

    /**
     * Returns true only when the customer has no status 1 record in any of the three other
     * activity tables; getInfo, add and activate all require it, which keeps this activity from
     * running at the same time as the others.
     */
    public Boolean getInfoFlag(Long customId) {
        //1. 是否有进行中的月度返现活动
        CustomActivityMonthlyGiveTable monthlyTable = monthlyGiveRepository.getByCustomIdAndStatus(customId, 1);
        if (monthlyTable != null) {
            return false;
        }

        //2. 是否有进行中的活动赠送
        CustomActivityGiveTable giveTable = customActivityGiveRepository.getFirstByCustomIdAndActivityStatus(customId, 1);
        if (giveTable != null) {
            return false;
        }

        //3. 是否有进行中的盈余赠送活动
        CustomActivitySurplusGiveTable surplusTable = surplusGiveRepository.getByCustomIdAndStatus(customId, 1);
        // The surplus check is last and its result is returned directly, so the three lookups run
        // in order and stop at the first conflict.
        return surplusTable == null;
    }

    /**
     * @param entity 申请实体类（含用户ID）
     * @Description 用户申请美金蓝海运动
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(CustomActivityDollarAddEntity entity) throws Exception {

        // 获取蓝海运动详情
        WebActivityDollarTable webActivity = webActivityDollarMapper.findActivityByDate();
        // Unlike getInfo, the region and agent filters are not run again here; the method checks
        // that an activity and the customer exist, then repeats the participation and conflict
        // checks, each failure throwing a coded ServiceException.
        if (webActivity == null) {
            throw ServiceException.exception("system_error");
        }
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(entity.getCustomId());
        if (customInfoTable == null) {
            throw ServiceException.exception("CustomInfoTable is null");
        }
        // 检测最近一次申请该活动的记录状态
        CustomActivityDollarTable table = activityDollarMapper.getLastFirstByCustomId(entity.getCustomId());
        if (table != null) {
            // 判断最近一次活动申请状态
            if (1 == table.getStatus().intValue()) {// 如果最近一次是进行中
                throw ServiceException.exception("custom_is_participate_activity");
            }
            if (webActivity.getId().equals(table.getActivityId())) {// 如果本活动已经申请
                throw ServiceException.exception("custom_is_participate_activity");
            }
        }
        if (!getInfoFlag(entity.getCustomId())) {
            throw ServiceException.exception("custom_is_participate_activity");
        }

        CustomActivityDollarTable dollarTable = new CustomActivityDollarTable();
        // Copying the customer row brings its id along, so the id is cleared so that save inserts
        // a new participation row, and the customer's id is put in customId instead.
        BeanUtils.copyProperties(customInfoTable, dollarTable);
        dollarTable.setId(null);
        dollarTable.setCustomId(customInfoTable.getId());
        dollarTable.setName(CustomInfoUtil.getName(customInfoTable));
        dollarTable.setStatus(1);
        // Deposit totals start at zero and are filled in at settlement; applyGiveNum, copied from
        // the activity's giveNum, is the number of rewards the customer may claim later.
        dollarTable.setDepositAmount(BigDecimal.ZERO);
        dollarTable.setApplyDepositAmount(BigDecimal.ZERO);
        dollarTable.setApplyGiveNum(webActivity.getGiveNum());
        dollarTable.setDisplayDate(webActivity.getDisplayDate());
        dollarTable.setActivityId(webActivity.getId());
        dollarTable.setStartDate(new Date());
        dollarTable.setAddTime(new Date());
        // The end date is three months after joining, matching the three monthly volume windows
        // that dollarCompleteTask builds from the start date.
        dollarTable.setEndDate(DateUtil.addMonth(new Date(), 3));
        activityDollarRepository.save(dollarTable);
    }

    /**
     * @param entity 查询条件
     * @Description 美金蓝海运动列表
     */
    @Override
    public List<CustomActivityDollarDto> customSearcherList(CustomActivityDollarSearcherEntity entity)
            throws ServiceException {
        // Clears the paging field on the caller's own entity before querying, so the caller sees
        // that change; the results are then mapped to DTOs with start and end dates formatted as
        // strings.
        entity.setPage(null);
        List<CustomActivityDollarTable> list = activityDollarMapper.pageList(entity);
        List<CustomActivityDollarDto> dtos = new ArrayList<>(list.size());
        for (CustomActivityDollarTable table : list) {
            CustomActivityDollarDto dto = new CustomActivityDollarDto();
            BeanUtils.copyProperties(table, dto);
            dto.setStartDate(DateUtil.formatDate(table.getStartDate()));
            dto.setEndDate(DateUtil.formatDate(table.getEndDate()));
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * @param id 用户蓝海运动记录ID
     * @Description 查询用户蓝海运动规则
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<CustomActivityDollarRuleDto> getCustomActivityRule(Long id, Long customId) throws ServiceException {
        // The record must exist and belong to the requesting customer; both failures give the same
        // code, and only settled (status 2) records have rules to show.
        CustomActivityDollarTable table = activityDollarRepository.findFirstById(id);
        if (table == null || !table.getCustomId().equals(customId)) {
            throw ServiceException.exception("info_not_found");
        }
        if (2 != table.getStatus().intValue()) {
            throw ServiceException.exception("custom_is_not_reward");
        }
        // applyVolume is the JSON list that dollarCompleteTask writes, one entry per month,
        // possibly already reduced by earlier reward claims.
        List<CustomActivityDollarVolumeDto> volumeList =
                JSON.parseArray(table.getApplyVolume(), CustomActivityDollarVolumeDto.class);
        List<WebActivityDollarRuleTable> ruleTables =
                webActivityDollarRuleRepository.getByActivityId(table.getActivityId());
        List<CustomActivityDollarRuleDto> rulelist = new ArrayList<>();
        // Each rule of the record's activity is returned and marked display 1 only if a reward
        // remains, the remaining deposit covers the rule's deposit, and every month reaches at
        // least one positive volume threshold.
        for (WebActivityDollarRuleTable ruleTable : ruleTables) {
            CustomActivityDollarRuleDto dto = new CustomActivityDollarRuleDto();
            BeanUtils.copyProperties(ruleTable, dto);
            dto.setRuleId(ruleTable.getId());
            dto.setDisplay(1);
            if (table.getApplyGiveNum().intValue() > 0 && table.getApplyDepositAmount()
                    .compareTo(ruleTable.getDepositAmount()) >= 0) {
                // A null threshold is read as zero, and a zero threshold never counts as met, so a
                // rule with all three thresholds at zero shows 0 as soon as there is at least one
                // month entry.
                BigDecimal standardVolume = ruleTable.getStandardVolume() == null ? BigDecimal.ZERO :
                        ruleTable.getStandardVolume();
                BigDecimal ecnVolume = ruleTable.getEcnVolume() == null ? BigDecimal.ZERO :
                        ruleTable.getEcnVolume();
                BigDecimal centVolume = ruleTable.getCentVolume() == null ? BigDecimal.ZERO :
                        ruleTable.getCentVolume();
                // Worked example: thresholds standard 5, ecn 2, cent 0; a month with standard 3
                // and ecn 4 passes on ecn, while a month with standard 3 and ecn 1 meets none, so
                // display becomes 0 and the loop stops.
                for (CustomActivityDollarVolumeDto volume : volumeList) {
                    if (standardVolume.compareTo(BigDecimal.ZERO) > 0 &&
                            standardVolume.compareTo(volume.getStandardVolume()) <= 0) {
                        continue;
                    }
                    if (ecnVolume.compareTo(BigDecimal.ZERO) > 0 &&
                            ecnVolume.compareTo(volume.getEcnVolume()) <= 0) {
                        continue;
                    }
                    if (centVolume.compareTo(BigDecimal.ZERO) > 0 &&
                            centVolume.compareTo(volume.getCentVolume()) <= 0) {
                        continue;
                    }
                    dto.setDisplay(0);
                    break;
                }
            } else {
                dto.setDisplay(0);
            }
            rulelist.add(dto);
        }
        return rulelist;
    }

    /**
     * @param entity 领取奖励实体类（记录ID、规则ID）
     * @Description 奖励领取
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void applyReward(CustomActivityDollarGiveEntity entity) throws ServiceException {
        // Same ownership and settled-status checks as getCustomActivityRule, so a rule the listing
        // marks as displayable passes these gates too.
        CustomActivityDollarTable table = activityDollarRepository.findFirstById(entity.getId());
        if (table == null || !table.getCustomId().equals(entity.getCustomId())) {
            throw ServiceException.exception("info_not_found");
        }
        if (2 != table.getStatus().intValue()) {
            throw ServiceException.exception("custom_is_not_reward");
        }

        // No claims remain once applyGiveNum reaches zero; each successful claim below lowers it
        // by one.
        if (table.getApplyGiveNum().intValue() <= 0) {
            throw ServiceException.exception("custom_reward_error");
        }
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(table.getCustomId());
        if (customInfoTable == null) {
            throw ServiceException.exception("CustomInfoTable is null");
        }
        List<CustomActivityDollaVolumeEntity> volumeList =
                JSON.parseArray(table.getApplyVolume(), CustomActivityDollaVolumeEntity.class);
        // The rule must belong to the same activity as the participation, so a rule id from
        // another activity cannot be claimed against this record.
        WebActivityDollarRuleTable ruleTable = webActivityDollarRuleRepository.getFirstById(entity.getRuleId());
        if (ruleTable == null || !table.getActivityId().equals(ruleTable.getActivityId())) {
            throw ServiceException.exception("custom_is_not_reward");
        }
        // Because applyGiveNum was already checked above, this condition comes down to the
        // remaining deposit covering the rule's deposit amount.
        if (table.getApplyGiveNum().intValue() > 0
                && table.getApplyDepositAmount().compareTo(ruleTable.getDepositAmount()) >= 0) {
            BigDecimal standardVolume = ruleTable.getStandardVolume() == null ? BigDecimal.ZERO :
                    ruleTable.getStandardVolume();
            BigDecimal ecnVolume = ruleTable.getEcnVolume() == null ? BigDecimal.ZERO :
                    ruleTable.getEcnVolume();
            BigDecimal centVolume = ruleTable.getCentVolume() == null ? BigDecimal.ZERO :
                    ruleTable.getCentVolume();
            // Each month must meet at least one positive threshold, as in the rule listing; the
            // cent test is written in negated form, so a month that meets none of the three throws
            // and the transaction rolls back before anything is saved.
            for (CustomActivityDollaVolumeEntity volume : volumeList) {
                Boolean flag = false;
                if (!flag) {
                    if (standardVolume.compareTo(BigDecimal.ZERO) > 0 &&
                            standardVolume.compareTo(volume.getStandardVolume()) <= 0) {
                        flag = true;
                    }
                }
                if (!flag) {
                    if (ecnVolume.compareTo(BigDecimal.ZERO) > 0 &&
                            ecnVolume.compareTo(volume.getEcnVolume()) <= 0) {
                        flag = true;
                    }
                }
                if (!flag) {
                    if (centVolume.compareTo(BigDecimal.ZERO) <= 0 ||
                            centVolume.compareTo(volume.getCentVolume()) > 0) {
                        throw ServiceException.exception("custom_is_not_reward");
                    }
                }
                // Every month loses all three thresholds, whichever one passed. Example:
                // thresholds standard 5 and ecn 2 against a month with standard 8 and ecn 3 leave
                // standard 3 and ecn 1 for later claims.
                volume.setStandardVolume(volume.getStandardVolume().subtract(standardVolume));
                volume.setEcnVolume(volume.getEcnVolume().subtract(ecnVolume));
                volume.setCentVolume(volume.getCentVolume().subtract(centVolume));
            }
            // The reduced volumes, deposit and claim count are saved back so the next claim and
            // the rule listing see what is left; for example, a remaining deposit of 1000 with a
            // rule deposit of 300 leaves 700, and a claim count of 2 becomes 1.
            table.setApplyVolume(JSON.toJSONString(volumeList));
            table.setApplyDepositAmount(table.getApplyDepositAmount().subtract(ruleTable.getDepositAmount()));
            table.setApplyGiveNum(table.getApplyGiveNum().intValue() - 1);
            activityDollarRepository.save(table);

            // The give record takes the rule's same-named fields (such as its reward amount); the
            // copied rule id is cleared so save inserts a row, and the rule id is kept in ruleId
            // instead.
            CustomActivityDollarGiveTable giveTable = new CustomActivityDollarGiveTable();
            BeanUtils.copyProperties(ruleTable, giveTable);
            giveTable.setId(null);
            giveTable.setCustomId(table.getCustomId());
            giveTable.setActivityDollarId(table.getId());
            giveTable.setRuleId(entity.getRuleId());
            giveTable.setStatus(2);
            giveTable.setAddTime(new Date());
            activityDollarGiveRepository.save(giveTable);
            // A null balance is treated as zero: the reward amount becomes the balance; otherwise
            // the reward is added to it.
            customInfoTable.setBalance(
                    customInfoTable.getBalance() == null ? ruleTable.getRewardAmount() :
                            customInfoTable.getBalance().add(ruleTable.getRewardAmount()));
            customInfoRepository.save(customInfoTable);

            // The credit is also logged as a CASHBACK wallet entry; an exception from this call
            // propagates and rolls back the record, give row and balance changes above.
            CustomWalletHistoryAddEntity historyEntity = new CustomWalletHistoryAddEntity();
            historyEntity.setSource(CustomWalletSourceEnum.CASHBACK);
            historyEntity.setCustomId(customInfoTable.getId());
            historyEntity.setCId(customInfoTable.getCId());
            historyEntity.setAmount(ruleTable.getRewardAmount());
            historyEntity.setNote("Dollar Dash Activity");
            customWalletHistoryService.add(historyEntity);
        } else {
            throw ServiceException.exception("custom_is_not_reward");
        }
    }

    /**
     * @param id 用户蓝海运动记录ID
     * @Description 取消美金蓝海运动
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancel(Long id, Long customId) throws ServiceException {
        // A null customId skips the ownership check; otherwise the record must belong to that
        // customer, and only a running (status 1) record can be cancelled.
        CustomActivityDollarTable table = activityDollarRepository.findFirstById(id);
        if (table == null || (customId != null && !customId.equals(table.getCustomId()))) {
            throw ServiceException.exception("info_not_found");
        }
        if (1 != table.getStatus().intValue()) {
            throw ServiceException.exception("custom_is_not_cancel");
        }
        // Status 3 and the end time mark the cancellation; activate reverses both, and getInfo and
        // add still treat the record as the customer's latest participation.
        table.setStatus(3);
        table.setEndTime(new Date());
        table.setModifyTime(new Date());
        activityDollarRepository.save(table);
    }

    @Override
    public List<CustomActivityDollarGiveDto> activityDollarGiveList(Long id, Long customId) throws ServiceException {
        // Rows are loaded by participation id; when customId is given, rows of other customers are
        // dropped, so another customer's id yields an empty list rather than an error.
        List<CustomActivityDollarGiveTable> list = activityDollarGiveRepository.getByActivityDollarId(id);
        List<CustomActivityDollarGiveDto> dtos = new ArrayList<>();
        for (CustomActivityDollarGiveTable table : list) {
            if (customId != null && !customId.equals(table.getCustomId())) {
                continue;
            }
            CustomActivityDollarGiveDto dto = new CustomActivityDollarGiveDto();
            BeanUtils.copyProperties(table, dto);
            dtos.add(dto);
        }
        return dtos;
    }

    @Override
    public CustomActivityDollarTable getActivetyDollar(Long customId) {
        // Returns the customer's running (status 1) participation, or whatever the repository
        // returns when there is none.
        return activityDollarRepository.getFirstByCustomIdAndStatus(customId, 1);
    }

    /**
     * @param entity 查询条件
     * @Description 分页查询美金蓝海运动列表
     */
    @Override
    public ResultWithPagerDto<CustomActivityDollarDto> pageList(CustomActivityDollarSearcherEntity entity) throws ServiceException {
        // The count runs first and the page object is built from it even when nothing matches; the
        // list query runs only for a positive count, and an empty page is returned otherwise.
        Integer count = activityDollarMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<CustomActivityDollarTable> lists = activityDollarMapper.pageList(entity);
        if (lists != null && lists.size() > 0) {
            List<CustomActivityDollarDto> dtos = new ArrayList<>(lists.size());
            for (CustomActivityDollarTable table : lists) {
                CustomActivityDollarDto dto = new CustomActivityDollarDto();
                BeanUtils.copyProperties(table, dto);
                dto.setStartDate(DateUtil.formatDate(table.getStartDate()));
                dto.setEndDate(DateUtil.formatDate(table.getEndDate()));
                // Unlike the unpaged list and the export, this mapping also formats the display
                // date.
                dto.setDisplayDate(DateUtil.formatDate(table.getDisplayDate()));
                dtos.add(dto);
            }
            return ResultWithPagerDto.success(pageDto, dtos);
        }
        return ResultWithPagerDto.success(pageDto);
    }

    /**
     * @param id 用户蓝海运动记录ID
     * @Description 激活用户美金蓝海运动
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void activate(Long id) throws ServiceException {
        // 获取蓝海运动详情
        WebActivityDollarTable webActivity = webActivityDollarMapper.findActivityByDate();
        // Reactivation needs the current activity to exist and the record to be cancelled (status
        // 3), not yet past its end date, part of the current activity and free of conflicts with
        // the other activities.
        if (webActivity == null) {
            throw ServiceException.exception("system_error");
        }
        CustomActivityDollarTable table = activityDollarRepository.findFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        if (3 != table.getStatus().intValue()) {
            throw ServiceException.exception("custom_is_not_activate");
        }
        // The formatted strings of today and the end date are compared; once today's string is not
        // less than the end date's, the run counts as expired and cannot be resumed.
        if (DateUtil.formatDate(new Date()).compareTo(DateUtil.formatDate(table.getEndDate())) >= 0) {
            throw ServiceException.exception("custom_is_not_activate");
        }
        if (!webActivity.getId().equals(table.getActivityId())) {
            throw ServiceException.exception("custom_is_participate_activity");// 不属于当前活动
        }
        if (!getInfoFlag(table.getCustomId())) {
            throw ServiceException.exception("custom_is_participate_activity");
        }
        // Setting status 1 and clearing the end time that cancel set makes the record running
        // again; start and end dates stay unchanged, so settlement still covers the original
        // three-month window.
        table.setStatus(1);
        table.setEndTime(null);
        table.setModifyTime(new Date());
        activityDollarRepository.save(table);
    }

    /**
     * @param entity 查询条件
     * @Description 美金蓝海运动活动导出
     */
    @Override
    public List<CustomActivityDollarDto> searcherListExport(CustomActivityDollarSearcherEntity entity) {
        // Same unpaged query and mapping as customSearcherList, including clearing the caller's
        // paging field.
        entity.setPage(null);
        List<CustomActivityDollarTable> lists = activityDollarMapper.pageList(entity);
        List<CustomActivityDollarDto> dtos = new ArrayList<>(lists.size());
        for (CustomActivityDollarTable table : lists) {
            CustomActivityDollarDto dto = new CustomActivityDollarDto();
            BeanUtils.copyProperties(table, dto);
            dto.setStartDate(DateUtil.formatDate(table.getStartDate()));
            dto.setEndDate(DateUtil.formatDate(table.getEndDate()));
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * @Description 美金蓝海运动到期结算
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void dollarCompleteTask() throws Exception {
        // All running records are settled in one transaction, so an exception while settling any
        // of them rolls back every record settled in this run.
        List<CustomActivityDollarTable> list = activityDollarRepository.findByStatus(1);
        for (CustomActivityDollarTable table : list) {
            // Uses the same formatted-date comparison as activate; records whose end date is not
            // yet reached are left running for a later run.
            if (DateUtil.formatDate(new Date()).compareTo(DateUtil.formatDate(table.getEndDate())) >= 0) {
                CustomInfoTable customInfoTable =
                        customInfoRepository.findFirstById(table.getCustomId());
                // A record whose customer row is missing is logged and skipped; it keeps status 1
                // and is looked at again on the next run.
                if (customInfoTable == null) {
                    log.error("customInfoTable is null");
                    continue;
                }
                CustomActivityMonthlyGiveAmountEntity entity = new CustomActivityMonthlyGiveAmountEntity();
                entity.setCustomId(table.getCustomId());
                entity.setStartDate(table.getStartDate());
                entity.setEndDate(table.getEndDate());
                // The finance service sums deposits between the record's start and end dates; the
                // result is stored both as depositAmount, the reported total used in the email,
                // and applyDepositAmount, the balance that reward claims consume.
                BaseResultDto<BigDecimal> resultDto = financeDepositFeignService.getMonthlyDepositAmount(entity);
                log.info("dollarCompleteTask,entity :{},result:{}", JSON.toJSONString(entity),
                        JSON.toJSONString(resultDto));
                BigDecimal depostiAmount = resultDto.getData();
                table.setDepositAmount(depostiAmount);
                table.setApplyDepositAmount(depostiAmount);

                // Builds three windows of one month each from the start date: window i runs from
                // start plus i months to start plus i+1 months, so a start on the 15th gives
                // windows from the 15th to the 15th of the next month.
                List<CustomActivityDollaVolumeEntity> infoList = new ArrayList<>();
                for (int i = 0; i < 3; i++) {
                    CustomActivityDollaVolumeEntity volumeEntity = new CustomActivityDollaVolumeEntity();
                    List<TradeHistoryView> volumeSumMt4 = tradeHistoryMapper.getVolumeSumByCategorByCustomIdAndType(table.getCustomId(),
                            DateUtil.addMonth(entity.getStartDate(), i), DateUtil.addMonth(entity.getStartDate(), i + 1), "MT4");
                    // MT4 and MT5 sums go into the same entity, so each month's volumes are the
                    // combined totals of both platforms.
                    getVolume(volumeEntity, volumeSumMt4);
                    List<TradeHistoryView> volumeSumMt5 = tradeHistoryMapper.getVolumeSumByCategorByCustomIdAndType(table.getCustomId(),
                            DateUtil.addMonth(entity.getStartDate(), i), DateUtil.addMonth(entity.getStartDate(), i + 1), "MT5");
                    getVolume(volumeEntity, volumeSumMt5);
                    // Each month entry is labelled with the year and month of its window start in
                    // yyyy-MM form.
                    volumeEntity.setMonth(DateUtil.format("yyyy-MM", DateUtil.addMonth(entity.getStartDate(), i)));
                    infoList.add(volumeEntity);
                }
                table.setApplyVolume(JSON.toJSONString(infoList));

                // Status 2 is the settled state that getCustomActivityRule and applyReward require
                // before rewards can be listed or claimed.
                table.setStatus(2);
                table.setEndTime(new Date());
                table.setModifyTime(new Date());
                activityDollarRepository.save(table);
                // The email goes out only after the record is saved; send failures are caught
                // inside the helper.
                sendActivityDollarSuccessEmail(customInfoTable, table);
            }
        }
    }

    /**
     * Adds each trade row's volume into one of the entity's three totals by login type: 2 goes to
     * standard, 7 to ecn, 8 to cent; other types are ignored and a null volume counts as zero.
     */
    public void getVolume(CustomActivityDollaVolumeEntity volumeEntity, List<TradeHistoryView> volumeSum) {
        for (TradeHistoryView tradeHistoryView : volumeSum) {
            BigDecimal volume =
                    tradeHistoryView.getVolume() == null ? BigDecimal.ZERO :
                            tradeHistoryView.getVolume();
            if (tradeHistoryView.getLoginType().longValue() == 2) {
                volumeEntity.setStandardVolume(
                        volumeEntity.getStandardVolume().add(volume));
            } else if (tradeHistoryView.getLoginType().longValue() == 7) {
                volumeEntity.setEcnVolume(
                        volumeEntity.getEcnVolume().add(volume));
            } else if (tradeHistoryView.getLoginType().longValue() == 8) {
                volumeEntity.setCentVolume(
                        volumeEntity.getCentVolume().add(volume));
            }
        }
    }

    private void sendActivityDollarSuccessEmail(CustomInfoTable customInfoTable,
                                                CustomActivityDollarTable table) throws ServiceException {
        // Fills the template placeholders: current time, customer name, and the settled deposit
        // formatted with two decimal places.
        Map<String, String> map = new HashMap<>(6);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", table.getDepositAmount()));
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("ACME CUSTOM ACTIVITY DOLLAR SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_ACTIVITY_DOLLAR_SUCCESS);
        sysEmailSendEntity.setMap(map);
        // Customers whose country CountryUtil.isCN accepts get the CN template; everyone else gets
        // the EN template.
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_DOLLAR_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_DOLLAR_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        // A failed send is caught and its stack trace printed, so it neither stops the settlement
        // loop nor rolls back its transaction.
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
