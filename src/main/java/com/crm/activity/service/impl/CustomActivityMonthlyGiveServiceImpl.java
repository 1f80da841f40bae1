/*
 * Runs a monthly accumulation challenge: a customer signs up, their deposits and MT4 plus MT5
 * trading volume are totalled over a time window, and they are awarded the highest run of
 * consecutive rule levels whose volume and deposit thresholds are both met. getInfo and
 * getInfoFlag decide eligibility, and add uses the same checks before it opens a record with
 * status 1, whose start time is pushed past the end of the customer's other deposit activities.
 * complete, or the scheduled monthlyGiveCompleteTask, settles a status-1 record to status 2 (a
 * level reached) or 4 (none) and emails the customer. A status-2 record then moves from giveStatus
 * 1 to 2 through giveApply, which emails the manager, and from 2 to 3 through giveConfirm, which
 * emails the customer. Status-1 records can instead be cancelled to status 3. The listing, export
 * and cId import preview methods read the same record and rule tables.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.CustomActivityDollarMapper;
import com.crm.activity.dao.mapper.CustomActivityGiveMapper;
import com.crm.activity.dao.mapper.CustomActivityMonthlyGiveMapper;
import com.crm.activity.dao.mapper.CustomActivitySurplusGiveMapper;
import com.crm.activity.dao.mapper.CustomInfoMapper;
import com.crm.activity.dao.mapper.TradeHistoryMapper;
import com.crm.activity.dao.mapper.WebActivityMonthlyMapper;
import com.crm.activity.dao.repository.CustomActivityDollarRepository;
import com.crm.activity.dao.repository.CustomActivityGiveRepository;
import com.crm.activity.dao.repository.CustomActivityMonthlyGiveRepository;
import com.crm.activity.dao.repository.CustomActivityMonthlyRuleRepository;
import com.crm.activity.dao.repository.CustomActivitySurplusGiveRepository;
import com.crm.activity.dao.repository.CustomInfoRepository;
import com.crm.activity.service.CustomActivityMonthlyGiveService;
import com.crm.activity.service.FinanceDepositFeignService;
import com.crm.activity.service.SysConfigService;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.monthly.CustomActivityMonthlyGiveDto;
import com.crm.rely.backend.core.dto.custom.activity.monthly.CustomActivityMonthlyRuleDto;
import com.crm.rely.backend.core.dto.web.activity.WebActivityInfoDto;
import com.crm.rely.backend.core.entity.custom.activity.monthly.CustomActivityMonthlyGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.monthly.CustomActivityMonthlyGiveAmountEntity;
import com.crm.rely.backend.core.entity.custom.activity.monthly.CustomActivityMonthlyGiveSearcherEntity;
import com.crm.rely.backend.core.entity.custom.activity.monthly.CustomActivityMonthlyGiveUpdateEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDollarTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityGiveTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityMonthlyGiveTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityMonthlyRuleTable;
import com.crm.rely.backend.core.pojo.table.CustomActivitySurplusGiveTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.WebActivityMonthlyTable;
import com.crm.rely.backend.core.pojo.view.TradeHistoryView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetRandom;
import com.google.common.base.Strings;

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
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean. Repositories load and save single records by id or status; mappers run the
 * custom queries: latest record per customer, rule lists, paging, cId lookups and volume sums.
 */
@Service
public class CustomActivityMonthlyGiveServiceImpl implements CustomActivityMonthlyGiveService {

    private final static Logger log = LoggerFactory.getLogger(CustomActivityMonthlyGiveServiceImpl.class);

    @Autowired
    private SysConfigService sysConfigService;

    @Autowired
    private CustomInfoRepository customInfoRepository;

    @Autowired
    private EmailService emailService;

    @Autowired
    private CustomActivityMonthlyGiveRepository monthlyGiveRepository;

    @Autowired
    private CustomActivityMonthlyGiveMapper monthlyGiveMapper;

    /**
     * Remote service that totals a customer's deposits in a window; its result's data is used
     * directly as the deposit amount.
     */
    @Autowired
    private FinanceDepositFeignService financeDepositFeignService;

    @Autowired
    private CustomActivityMonthlyRuleRepository activityMonthlyRuleRepository;

    /**
     * Supplies summed trading volume per customer, per platform category and window, or per cId
     * and month.
     */
    @Autowired
    private TradeHistoryMapper tradeHistoryMapper;

    @Autowired
    private CustomActivitySurplusGiveRepository surplusGiveRepository;

    @Autowired
    private CustomActivityGiveRepository customActivityGiveRepository;

    @Autowired
    private CustomActivityGiveMapper customActivityGiveMapper;

    @Autowired
    private CustomActivitySurplusGiveMapper surplusGiveMapper;

    @Autowired
    private CustomActivityDollarRepository activityDollarRepository;

    @Autowired
    private CustomActivityDollarMapper activityDollarMapper;

    @Autowired
    private WebActivityMonthlyMapper activityMonthlyMapper;

    @Autowired
    private CustomInfoMapper customInfoMapper;

    @Override
    public WebActivityInfoDto getInfo(InfoEntity infoEntity) throws ServiceException {
        // Throws a NullPointerException if the entity carries no custom info, before any config is
        // read.
        Long customId = infoEntity.getCustomInfo().getId();
        // The config value is a day string; the activity counts as started on that day. Without
        // this row no check can be made, so the call fails instead of returning a hidden result.
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITYU_MONTHLY_GIVE");
        if (null == sysConfigTable) {
            throw ServiceException.exception("system_error");
        }
        WebActivityInfoDto dto = new WebActivityInfoDto();
        // Defaults mean "do not show, cannot apply"; every early return below hands back this
        // state.
        dto.setShow(0);
        dto.setCustomApply(0);

        // 判断活动是否开始
        if (DateUtil.formatDate(new Date()).compareTo(sysConfigTable.getValue()) < 0) {
            // Formatted today and the configured start day are compared as strings, so today
            // before the start day means the activity is hidden.
            return dto;
        }

        // 判断活动配置的地域以及ib是否允许当前用户参加
        WebActivityMonthlyTable webActivity = activityMonthlyMapper.findActivityByDate();
        if (null == webActivity) {
            return dto;
        }

        // A non-empty state list takes priority and the country check is then skipped. Example:
        // state "A,B" with customer state "B" passes, and the country rule is not consulted at
        // all.
        if (!Strings.isNullOrEmpty(webActivity.getState())){
            // 省份验证
            List<String> state = Arrays.asList(webActivity.getState().split(","));
            // Membership is an exact string match on the comma-split values, so "A, B" would hold
            // " B" with a leading space and would not match "B".
            if (Strings.isNullOrEmpty(infoEntity.getCustomInfo().getState()) || !state.contains(infoEntity.getCustomInfo().getState())){
                return dto;
            }
        } else {
            // 国家地区验证
            if (!Strings.isNullOrEmpty(webActivity.getCountry())){
                // Country is a single value compared with equals, not a list; a customer with no
                // country fails whenever a country is configured.
                if (Strings.isNullOrEmpty(infoEntity.getCustomInfo().getCountry()) || !webActivity.getCountry().equals(infoEntity.getCustomInfo().getCountry())){
                    return dto;
                }
            }
        }

        // 指定ibNo
        if (!Strings.isNullOrEmpty(webActivity.getAgentIbNo())){
            List<String> agentIbNo = Arrays.asList(webActivity.getAgentIbNo().split(","));
            // The mapper counts how many of the listed IB numbers relate to this customer; zero or
            // null means the customer is outside the allowed IBs.
            Integer count = customInfoMapper.getIbByIbNo(agentIbNo, customId);
            // Reaching this line means an allow-list is set, so a zero or null count hides the
            // activity.
            if (count == null || count == 0){
                return dto;
            }
        }

        // 黑名单ibNo
        if (!Strings.isNullOrEmpty(webActivity.getExcludeIbNo())){
            List<String> excludeIbNo = Arrays.asList(webActivity.getExcludeIbNo().split(","));
            Integer count = customInfoMapper.getIbByIbNo(excludeIbNo, customId);
            // Exclusion is the reverse: any positive count hides the activity, while null or zero
            // lets the customer through.
            if (count != null && count > 0){
                return dto;
            }
        }

        // Copies the activity's matching properties into the dto before the flags are set, so the
        // two flags below are not overwritten by the copy.
        BeanUtils.copyProperties(webActivity,dto);
        dto.setShow(1);
        // show stays 1 even when the customer may not join, so the activity is displayed but the
        // apply action is not allowed.
        if (!getInfoFlag(customId)) {
            return dto;
        }
        dto.setCustomApply(1);
        return dto;
    }

    /**
     * Reduced check that returns only whether the customer may join, skipping the activity, region
     * and IB rules that getInfo applies.
     */
    @Override
    public Boolean getInfoOld(Long customId) throws ServiceException {
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITYU_MONTHLY_GIVE");
        if (null == sysConfigTable) {
            throw ServiceException.exception("system_error");
        }
        // Same start-day string comparison as in getInfo; before that day the answer is simply
        // false.
        if (DateUtil.formatDate(new Date()).compareTo(sysConfigTable.getValue()) < 0) {
            return false;
        }
        return getInfoFlag(customId);
    }

    /**
     * Returns false if any blocking state exists; each check is a separate query, and the first
     * hit ends the method.
     */
    public Boolean getInfoFlag(Long customId) {
        // 判断客户是否有进行中的月累计挑战赛，或本月已参加过
        CustomActivityMonthlyGiveTable table = monthlyGiveMapper.getLastFirstByCustomId(customId);
        // The latest monthly record blocks the customer if it is still in status 1, or if it was
        // added in the current calendar month. Example: a record added earlier this month and
        // already settled to status 4 still blocks a second sign-up until next month.
        if(null != table) {
            if(1 == table.getStatus()
                    || DateUtil.format("yyyyMM", new Date()).equals(DateUtil.format("yyyyMM", table.getAddTime()))) {
                return false;
            }
        }

        // 判断客户是否有进行中的首次入金充值活动
        CustomActivityGiveTable giveTable = customActivityGiveRepository.getFirstByCustomIdAndActivityStatus(customId, 1);
        // An activity-status-1 first-deposit record blocks joining.
        if(null != giveTable) {
            return false;
        }

        // 判断客户是否有进行中的补单入金充值活动
        CustomActivitySurplusGiveTable monthlyTable = surplusGiveRepository.getByCustomIdAndStatus(customId, 1);
        // A status-1 surplus (top-up) record also blocks joining.
        if (null != monthlyTable) {
            return false;
        }
        // 查询客户入金券活动记录
        CustomActivityDollarTable dollarTable = activityDollarRepository.getFirstByCustomIdAndStatus(customId, 1);
        // A status-1 dollar-coupon record is the last blocker; passing all four checks returns
        // true.
        if (null != dollarTable) {
            return false;
        }
        return true;
    }

    @Override
    public List<CustomActivityMonthlyRuleDto> getAmountLevel(CustomActivityMonthlyGiveAmountEntity entity) throws ServiceException {
        // Defaults to the highest activity id the mapper knows.
        Long activityId = monthlyGiveMapper.getMaxActivityId();
        // This config row is dereferenced without a null check, so it must exist.
        SysConfigTable webActivityConfig = sysConfigService.getByCode("CUSTOM_ACTIVITY_GIVE_DEPOSIT_CID");
        if (!Strings.isNullOrEmpty(webActivityConfig.getValue())) {
            List<String> cids = Arrays.asList(webActivityConfig.getValue().split(","));
            // Only cIds named in the comma list switch to the activity that applies to the current
            // date; other customers keep the max id.
            if (cids.contains(String.valueOf(entity.getCId()))) {
                WebActivityMonthlyTable webActivity = activityMonthlyMapper.findActivityByDate();
                if (null == webActivity) {
                    // A listed cId with no current activity gets an error instead of silently
                    // using the max id.
                    throw ServiceException.exception("activity is not start");
                }
                activityId = webActivity.getId();
            }
        }
        // The rules come back in the mapper's order, and the level loops in this class rely on
        // that order.
        List<CustomActivityMonthlyRuleDto> list = monthlyGiveMapper.getRuleByActivityId(activityId);
        return list;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(CustomActivityMonthlyGiveAddEntity entity) throws ServiceException {
        // 获取最新周期的活动号
        Long activityId = monthlyGiveMapper.getMaxActivityId();
        // Same activity id choice as getAmountLevel: the max id, or for configured cIds the
        // current dated activity.
        SysConfigTable webActivityConfig = sysConfigService.getByCode("CUSTOM_ACTIVITY_GIVE_DEPOSIT_CID");
        if (!Strings.isNullOrEmpty(webActivityConfig.getValue())) {
            List<String> cids = Arrays.asList(webActivityConfig.getValue().split(","));
            if (cids.contains(String.valueOf(entity.getCId()))) {
                WebActivityMonthlyTable webActivity = activityMonthlyMapper.findActivityByDate();
                if (null == webActivity) {
                    throw ServiceException.exception("activity is not start");
                }
                activityId = webActivity.getId();
            }
        }

        // The start-day config must exist before the customer and date checks below can run.
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITYU_MONTHLY_GIVE");
        if (null == sysConfigTable) {
            throw ServiceException.exception("system_error");
        }

        // 判断客户是否存在
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(entity.getCustomId());
        // The customer row supplies name, id and other copied fields, so a missing row aborts the
        // transaction.
        if (null == customInfoTable) {
            throw ServiceException.exception("CustomInfoTable is null");
        }

        // 判断活动是否开始
        if (DateUtil.formatDate(new Date()).compareTo(sysConfigTable.getValue()) < 0) {
            // Unlike getInfo, which only hides the activity before its start day, sign-up before
            // that day throws.
            throw ServiceException.exception("activity is not start");
        }

        // Reuses getInfoFlag, so joining fails on an active or same-month monthly record or any
        // active other deposit activity.
        if (!getInfoFlag(entity.getCustomId())) {
            throw ServiceException.exception("custom_is_participate_activity");
        }

        // 开始时间
        Date startDate = DateUtil.getMonthStart(new Date());
        // 判断客户是否有参加过补单入金充值活动
        CustomActivitySurplusGiveTable surplusTable = surplusGiveMapper.getLastFirstByCustomId(entity.getCustomId());
        // The window start begins at the first moment of this month and is moved forward to any
        // later end time of a past surplus activity, so deposits counted there are not counted
        // again.
        if (null != surplusTable) {
            // Comparison is by day string, so an end time on the same day as the current start
            // still wins. Example: start is the 1st; a surplus ended on the 10th gives a start on
            // the 10th.
            if (DateUtil.formatDate(surplusTable.getEndTime()).compareTo(DateUtil.formatDate(startDate)) >= 0) {
                startDate = surplusTable.getEndTime();
            }
        }
        // 判断客户是否有参加过首次入金充值活动
        CustomActivityGiveTable giveTable = customActivityGiveMapper.getLastFirstByCustomId(entity.getCustomId());
        if (null != giveTable) {
            // Continues from the possibly moved start: a first-deposit activity that ended on the
            // 5th loses to a start already on the 10th, while one ending on the 12th moves the
            // start to the 12th.
            if (DateUtil.formatDate(giveTable.getActivityEndTime()).compareTo(DateUtil.formatDate(startDate)) >= 0) {
                startDate = giveTable.getActivityEndTime();
            }
        }
        // 判断客户是否有参加过入金券挑战赛
        CustomActivityDollarTable dollarTable = activityDollarMapper.getLastFirstByCustomId(entity.getCustomId());
        if (null != dollarTable) {
            // Dollar-coupon end time is checked last, so the final start is the latest end time
            // among the three activities, or month start if none is later.
            if (DateUtil.formatDate(dollarTable.getEndTime()).compareTo(DateUtil.formatDate(startDate)) >= 0) {
                startDate = dollarTable.getEndTime();
            }
        }

        CustomActivityMonthlyGiveTable monthlyGiveTable = new CustomActivityMonthlyGiveTable();
        // The entity is copied first and the customer row second, so same-named customer fields
        // overwrite entity values; the explicit setters below then fix the key columns.
        BeanUtils.copyProperties(entity, monthlyGiveTable);
        BeanUtils.copyProperties(customInfoTable, monthlyGiveTable);
        // Clears any id carried over by the copies so save inserts a new row instead of updating
        // the customer's or another record's id.
        monthlyGiveTable.setId(null);
        monthlyGiveTable.setActivityId(activityId);
        monthlyGiveTable.setCustomId(customInfoTable.getId());
        monthlyGiveTable.setName(CustomInfoUtil.getName(customInfoTable));
        // New records start in challenge status 1 and giveStatus 1, with zero deposit and volume
        // until settlement fills them.
        monthlyGiveTable.setStatus(1);
        monthlyGiveTable.setGiveStatus(1);
        monthlyGiveTable.setStartTime(startDate);
        monthlyGiveTable.setAddTime(new Date());
        monthlyGiveTable.setDepositAmount(BigDecimal.ZERO);
        monthlyGiveTable.setCompleteVolume(BigDecimal.ZERO);
        // Before the hard-coded cutoff day the deadline is 30 days after the entity's addTime;
        // from that day on it is the end of the current month. The entity's addTime must be set
        // for the former branch.
        monthlyGiveTable.setEndDate(DateUtil.formatDate(new Date()).compareTo("2026-03-01") < 0 ? DateUtil.addDate(entity.getAddTime(), 30) : DateUtil.getMonthEnd(new Date()));
        monthlyGiveTable.setReimburseStatus(0);
        // 流水号编号
        monthlyGiveTable.setSerial(getOrderNo());
        monthlyGiveRepository.save(monthlyGiveTable);

    }

    @Override
    public List<CustomActivityMonthlyGiveDto> customSearcherList(CustomActivityMonthlyGiveSearcherEntity entity) throws ServiceException {
        // Clears the page setting on the caller's entity before querying, so the mapper is asked
        // without a page and the entity is changed for the caller too.
        entity.setPage(null);
        List<CustomActivityMonthlyGiveTable> lists = monthlyGiveMapper.pageList(entity);
        List<CustomActivityMonthlyGiveDto> dtos = new ArrayList<>(lists.size());
        for (CustomActivityMonthlyGiveTable table : lists) {
            CustomActivityMonthlyGiveDto dto = new CustomActivityMonthlyGiveDto();
            BeanUtils.copyProperties(table, dto);
            // End date is sent as a formatted day string instead of the table's date value.
            dto.setEndDate(DateUtil.formatDate(table.getEndDate()));
            dtos.add(dto);
        }
        return dtos;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancel(Long id, Long customId) throws ServiceException {
        CustomActivityMonthlyGiveTable table = monthlyGiveRepository.findFirstById(id);
        // A null customId skips the owner check so any record can be cancelled by id; a non-null
        // customId must match the record's owner.
        if (null == table || (customId != null && !customId.equals(table.getCustomId()))) {
            throw ServiceException.exception("info_not_found");
        }
        // Only an in-progress record (status 1) can be cancelled; settled ones (2 or 4) or an
        // already cancelled one (3) are refused.
        if (1 != table.getStatus()) {
            throw ServiceException.exception("custom is not cancel");
        }
        // 修改审核状态
        table.setStatus(3);
        // Status 3 plus endTime ends the record; getInfoFlag will still block a new sign-up if the
        // record was added this month.
        table.setEndTime(new Date());
        monthlyGiveRepository.save(table);
    }

    @Override
    public List<CustomActivityMonthlyRuleDto> getGiveList(Long id, Long customId) throws ServiceException {
        CustomActivityMonthlyGiveTable table = monthlyGiveRepository.getFirstById(id);
        // Here customId is required: a null customId makes equals return false and the call throws
        // info_not_found.
        if (null == table || !table.getCustomId().equals(customId)) {
            throw ServiceException.exception("info_not_found");
        }
        // 获取目前已达到的各档赠金
        List<CustomActivityMonthlyRuleDto> ruleList = new ArrayList<>();
        // A record with no level reached gets an empty list, not an error.
        if (null == table.getLevel()) {
            return ruleList;
        }
        // Returns every rule of the record's activity up to and including its level. Example:
        // level 3 returns levels 1, 2 and 3.
        List<CustomActivityMonthlyRuleTable> tables = activityMonthlyRuleRepository.getByActivityIdAndLevelLessThanEqual(table.getActivityId(), table.getLevel());
        for (CustomActivityMonthlyRuleTable ruleTable : tables) {
            CustomActivityMonthlyRuleDto dto = new CustomActivityMonthlyRuleDto();
            BeanUtils.copyProperties(ruleTable, dto);
            ruleList.add(dto);
        }
        return ruleList;
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void giveApply(CustomActivityMonthlyGiveUpdateEntity entity) throws ServiceException {
        CustomActivityMonthlyGiveTable table = monthlyGiveRepository.findFirstById(entity.getId());
        // The record must belong to the caller; mismatch and absence give the same error.
        if (null == table || !table.getCustomId().equals(entity.getCustomId())) {
            throw ServiceException.exception("info_not_found");
        }
        // The customer may apply only after the record has been settled to status 2 and while the
        // give has not yet been applied for (giveStatus 1).
        if (2 != table.getStatus() || 1 != table.getGiveStatus()) {
            throw ServiceException.exception("custom is not apply give");
        }

        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(table.getCustomId());
        if (null == customInfoTable) {
            throw ServiceException.exception("CustomInfoTable is null");
        }

        // Copies all matching properties from the request onto the record, which includes values
        // such as id and customId; the give status and apply time are then set explicitly after
        // the copy.
        BeanUtils.copyProperties(entity, table);
        table.setGiveStatus(2);
        table.setApplyTime(new Date());
        // Saved before the email; the manager email catches its own errors, so a failed send
        // leaves the saved application in place.
        monthlyGiveRepository.save(table);

        // 发送邮件给客户经理
        sendActivityMonthlyManagerEmail(customInfoTable,table);
    }

    @Override
    public ResultWithPagerDto<CustomActivityMonthlyGiveDto> pageList(CustomActivityMonthlyGiveSearcherEntity entity) throws ServiceException {
        // Count and page come from two separate queries using the same searcher entity.
        Integer count = monthlyGiveMapper.countList(entity);
        // Built from the count even when it is zero or null, so callers always get pager metadata.
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            List<CustomActivityMonthlyGiveTable> lists = monthlyGiveMapper.pageList(entity);
            // A positive count with an empty page returns the pager with no rows.
            if (lists == null || lists.size() <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<CustomActivityMonthlyGiveDto> dtos = new ArrayList<>(lists.size());
            for (CustomActivityMonthlyGiveTable table : lists) {
                CustomActivityMonthlyGiveDto dto = new CustomActivityMonthlyGiveDto();
                BeanUtils.copyProperties(table, dto);
                // Same day-string end date conversion as customSearcherList.
                dto.setEndDate(DateUtil.formatDate(table.getEndDate()));
                dtos.add(dto);
            }
            return ResultWithPagerDto.success(pageDto, dtos);

        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void complete(Long id) throws Exception {
        // Manual settlement by id, applying the same rules as the scheduled task but without
        // waiting for the end date.
        CustomActivityMonthlyGiveTable table = monthlyGiveRepository.findFirstById(id);
        if (null == table) {
            throw ServiceException.exception("info_not_found");
        }
        // Only status-1 records are settled, so repeating the call on a settled record throws.
        if (1 != table.getStatus()) {
            throw ServiceException.exception("table is not complete");
        }
        // 根据customId查询用户信息
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(table.getCustomId());
        if (null == customInfoTable) {
            throw ServiceException.exception("CustomInfoTable is null");
        }
        // 获取平台需要的loginType
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITYU_MONTHLY_LOGIN_TYPE");
        // Null loginTypes is passed on to the deposit and volume queries when the config row or
        // its value is missing.
        List<Long> loginTypes = null;
        if (null != sysConfigTable && !Strings.isNullOrEmpty(sysConfigTable.getValue())) {
            // Each comma-separated value must parse as a long; an unparsable value throws
            // NumberFormatException and rolls the call back.
            loginTypes = Arrays.stream(sysConfigTable.getValue().split(",")).map(Long::parseLong).collect(Collectors.toList());
        }
        CustomActivityMonthlyGiveAmountEntity entity = new CustomActivityMonthlyGiveAmountEntity();
        entity.setCustomId(table.getCustomId());
        // Deposits are counted from the record's start time to the end of that start month.
        entity.setStartDate(table.getStartTime());
        entity.setEndDate(DateUtil.getMonthEnd(table.getStartTime()));
        entity.setLoginTypes(loginTypes);

        // 处理入金
        BaseResultDto<BigDecimal> resultDto = financeDepositFeignService.getMonthlyDepositAmount(entity);
        // The deposit total is fetched before the window below may change, so later window changes
        // affect only volume.
        BigDecimal depostiAmount = resultDto.getData();

        // 2026-03-01 之前加入的按加入后30天统计手数；3月内加入的从之前活动结束时间起统计
        if(DateUtil.formatDate(table.getAddTime()).compareTo("2026-03-01") < 0) {
            // Records added before the hard-coded cutoff day count volume over 30 days from their
            // add time instead of the deposit window.
            entity.setStartDate(table.getAddTime());
            entity.setEndDate(DateUtil.addDate(table.getAddTime(), 30));

        } else if (DateUtil.formatDate(table.getAddTime()).compareTo("2026-03-01") >= 0 && DateUtil.formatDate(new Date()).compareTo("2026-04-01") < 0) {
            // 判断客户上期活动是否在3月后结束
            CustomActivityMonthlyGiveTable lastTable = monthlyGiveMapper.getLastFirstByCustomIdAndNotId(table.getCustomId(), table.getId());
            // Records added from the cutoff day while today is still before the second hard-coded
            // day start volume at the customer's previous monthly record's end time, if that end
            // time is on or after the cutoff day.
            if(null != lastTable && DateUtil.formatDate(lastTable.getEndTime()).compareTo("2026-03-01") >= 0) {
                entity.setStartDate(lastTable.getEndTime());
            }

            // 判断客户是否有参加过补单入金充值活动
            CustomActivitySurplusGiveTable surplusTable = surplusGiveMapper.getLastFirstByCustomId(table.getCustomId());
            if (null != surplusTable) {
                // Then, as in add, the volume start moves to the latest later end time of the
                // surplus, first-deposit and dollar-coupon activities. Records outside both date
                // branches keep the deposit window.
                if (DateUtil.formatDate(surplusTable.getEndTime()).compareTo(DateUtil.formatDate(entity.getStartDate())) >= 0) {
                    entity.setStartDate(surplusTable.getEndTime());
                }
            }
            // 判断客户是否有参加过首次入金充值活动
            CustomActivityGiveTable giveTable = customActivityGiveMapper.getLastFirstByCustomId(table.getCustomId());
            if (null != giveTable) {
                if (DateUtil.formatDate(giveTable.getActivityEndTime()).compareTo(DateUtil.formatDate(entity.getStartDate())) >= 0) {
                    entity.setStartDate(giveTable.getActivityEndTime());
                }
            }
            // 判断客户是否有参加过入金券挑战赛
            CustomActivityDollarTable dollarTable = activityDollarMapper.getLastFirstByCustomId(entity.getCustomId());
            // The dollar lookup uses the entity's customId, which was set from the record, so it
            // targets the same customer as the lookups above.
            if (null != dollarTable) {
                if (DateUtil.formatDate(dollarTable.getEndTime()).compareTo(DateUtil.formatDate(entity.getStartDate())) >= 0) {
                    entity.setStartDate(dollarTable.getEndTime());
                }
            }
        }

        // MT4 and MT5 volume are summed separately over the final volume window and the same login
        // types.
        Float volumeSumMt4 = tradeHistoryMapper.getVolumeSumByCategorByCustomId(table.getCustomId(), loginTypes, entity.getStartDate(), entity.getEndDate(), "MT4");
        Float volumeSumMt5 = tradeHistoryMapper.getVolumeSumByCategorByCustomId(table.getCustomId(), loginTypes, entity.getStartDate(), entity.getEndDate(), "MT5");
        // A missing MT4 sum becomes 0 so that toString below does not throw.
        if (null == volumeSumMt4) {
            volumeSumMt4 = 0f;
        }

        // 总入金
        table.setDepositAmount(depostiAmount);
        // A null MT5 sum counts as zero.
        BigDecimal volume = new BigDecimal(volumeSumMt4.toString()).add(volumeSumMt5 == null ? BigDecimal.ZERO : new BigDecimal(volumeSumMt5.toString()));
        // Each Float is converted through its string form so the BigDecimal keeps the short
        // decimal shown. Example: 1.1f becomes 1.1, not the long binary expansion new
        // BigDecimal(double) would give; 1.1 plus 2.25 gives 3.35.
        table.setCompleteVolume(volume);
        // 领取赠金等级信息
        table.setLevel(null);
        // Resets level and thresholds so a rerun does not keep values from an earlier calculation.
        table.setNeedAmount(BigDecimal.ZERO);
        table.setNeedVolume(BigDecimal.ZERO);
        // 获取各个档次的具体信息
        List<CustomActivityMonthlyRuleDto> ruleList = monthlyGiveMapper.getRuleByActivityId(table.getActivityId());
        for (CustomActivityMonthlyRuleDto dto : ruleList) {
            // Climbs the rules in order while both thresholds are met and stops at the first rule
            // that fails. Example: rules (10 lots, 1000) and (20 lots, 5000), volume 25 and
            // deposit 3000: the first matches, the second fails on deposit, so the level is the
            // first.
            if (volume.compareTo(dto.getNeedVolume()) >= 0 && depostiAmount.compareTo(dto.getNeedAmount()) >= 0) {
                table.setLevel(dto.getLevel());
                table.setNeedAmount(dto.getNeedAmount());
                table.setNeedVolume(dto.getNeedVolume());
            } else {
                break;
            }
        }
        // Status 2 when a level was reached, 4 otherwise; the branch below sets the same value
        // again before saving.
        table.setStatus(null != table.getLevel() ? 2 : 4);
        // End time marks settlement; getInfoFlag no longer sees this record as in progress.
        table.setEndTime(new Date());

        // 发送邮件
        if (null != table.getLevel()) {
            table.setStatus(2);
            monthlyGiveRepository.save(table);
            // Success email reports the stored deposit and volume; send errors are caught inside,
            // so the saved status stands.
            sendActivityMonthlySuccessEmail(customInfoTable,table);
        } else {
            table.setStatus(4);
            monthlyGiveRepository.save(table);
            // Failure email is sent for status 4 with the same fields.
            sendActivityMonthlyFailEmail(customInfoTable, table);
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void giveConfirm(CustomActivityMonthlyGiveUpdateEntity entity) throws ServiceException {
        CustomActivityMonthlyGiveTable table = monthlyGiveRepository.findFirstById(entity.getId());
        if (null == table) {
            throw ServiceException.exception("info_not_found");
        }
        // Confirmation is allowed only after the customer applied (giveStatus 2) on a status-2
        // record.
        if (2 != table.getStatus() || 2 != table.getGiveStatus()) {
            throw ServiceException.exception("custom apply is not confirm");
        }
        // 根据customId查询用户信息
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(table.getCustomId());
        if (null == customInfoTable) {
            throw ServiceException.exception("CustomInfoTable is null");
        }
        // giveStatus 3 records the grant, with the logistics order and grant time taken from the
        // request and the clock.
        table.setGiveStatus(3);
        table.setLogisticsOrder(entity.getLogisticsOrder());
        table.setGrantTime(new Date());
        monthlyGiveRepository.save(table);
        // 发送邮件给客户
        sendActivityMonthlyConfirmEmail(customInfoTable, table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void reimburse(Long id) throws Exception {
        CustomActivityMonthlyGiveTable table = monthlyGiveRepository.findFirstById(id);
        if (null == table) {
            throw ServiceException.exception("info_not_found");
        }
        // reimburseStatus goes from 0 to 1 once; any other current value is refused, so a second
        // call throws.
        if (0 != table.getReimburseStatus()) {
            throw ServiceException.exception("table is not reimburse");
        }
        table.setReimburseStatus(1);
        monthlyGiveRepository.save(table);
    }

    @Override
    public List<CustomActivityMonthlyGiveDto> searcherListExport(CustomActivityMonthlyGiveSearcherEntity entity) {
        // Like customSearcherList it clears the page, so the export asks the mapper for rows with
        // no page set.
        entity.setPage(null);
        List<CustomActivityMonthlyGiveTable> lists = monthlyGiveMapper.pageList(entity);
        List<CustomActivityMonthlyGiveDto> dtos = new ArrayList<>(lists.size());
        for (CustomActivityMonthlyGiveTable table : lists) {
            CustomActivityMonthlyGiveDto dto = new CustomActivityMonthlyGiveDto();
            BeanUtils.copyProperties(table, dto);
            dto.setEndDate(DateUtil.formatDate(table.getEndDate()));
            dtos.add(dto);
        }
        return dtos;
    }

    @Override
    public CustomActivityMonthlyGiveTable getMonthlyGive(Long customId) {

        // Returns the customer's status-1 record, or whatever the repository returns when none
        // exists.
        return monthlyGiveRepository.getByCustomIdAndStatus(customId, 1);
    }


    @Override
    public List<CustomActivityMonthlyGiveDto> importCustomloginList(CustomActivityMonthlyGiveSearcherEntity entity) throws Exception {
        // 查询平台登陆类型
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITYU_MONTHLY_LOGIN_TYPE");
        // Same login-type config parsing as complete, giving a null list when unset.
        List<Long> loginTypes = null;
        if (null != sysConfigTable && !Strings.isNullOrEmpty(sysConfigTable.getValue())) {
            loginTypes = Arrays.stream(sysConfigTable.getValue().split(",")).map(Long::parseLong).collect(Collectors.toList());
        }
        // 根据月份查询活动
        WebActivityMonthlyTable webActivity = activityMonthlyMapper.findActivityByStartDate(entity.getMonth());
        if (null == webActivity) {
            throw ServiceException.exception("info_not_found");
        }
        // 需要判断导入的cid列表是不是已经在本月月累积活动中参加,首次入金充值,补单充值，入金券兑换金，是的话会过滤掉
        List<Long> cIds = entity.getCIds();
        // The month is turned into a day by appending "-01"; the window runs from that day to the
        // same day one month later.
        Date startDate = DateUtil.parseDate(entity.getMonth() + "-01");
        Date endDate = DateUtil.addMonth(startDate, 1);
        // 月累积挑战
        List<Long> monthCId = monthlyGiveMapper.getCIdByActivityCustom(startDate, endDate);
        // Each of the four filters removes cIds that already have a monthly, surplus,
        // first-deposit or dollar-coupon record in the window; each removal is a list contains
        // scan.
        cIds = cIds.stream().filter(item -> !monthCId.contains(item)).collect(Collectors.toList());
        // 补单活动
        List<Long> srplusCId = surplusGiveMapper.getCIdByActivityCustom(startDate, endDate);
        cIds = cIds.stream().filter(item -> !srplusCId.contains(item)).collect(Collectors.toList());
        // 首次入金
        List<Long> giveCId = customActivityGiveMapper.getCIdByActivityCustom(startDate, endDate);
        cIds = cIds.stream().filter(item -> !giveCId.contains(item)).collect(Collectors.toList());
        // 入金券兑换
        List<Long> dollarCId = activityDollarMapper.getCIdByActivityCustom(startDate, endDate);
        // After filtering, only cIds free of all four activities are rated; an empty list still
        // goes on to the queries below.
        cIds = cIds.stream().filter(item -> !dollarCId.contains(item)).collect(Collectors.toList());

        // 获取客户的登入类型的总手数
        Map<Long, BigDecimal> volumeMap = new HashMap<>();
        // A cId can appear in several rows, so volumes are summed per cId.
        List<TradeHistoryView> volumeSum = tradeHistoryMapper.getVolumeSumByCategorByCIds(cIds, DateUtil.format("yyyyMM", startDate), loginTypes);
        // Rows are merged per cId, so two rows of 3 and 4.5 lots for one cId give 7.5; a null
        // volume counts as 0.
        for (TradeHistoryView view : volumeSum) {
            if (volumeMap.containsKey(view.getCId())) {
                volumeMap.put(view.getCId(), volumeMap.get(view.getCId()).add(null == view.getVolume() ? BigDecimal.ZERO : view.getVolume()));
            } else {
                volumeMap.put(view.getCId(), null == view.getVolume() ? BigDecimal.ZERO : view.getVolume());
            }
        }
        // 获取客户入金
        CustomActivityMonthlyGiveAmountEntity amountEntity = new CustomActivityMonthlyGiveAmountEntity();
        amountEntity.setCIds(cIds);
        amountEntity.setStartDate(startDate);
        amountEntity.setEndDate(endDate);

        // Deposit totals for all remaining cIds come back as one map keyed by cId; a cId absent
        // from it is treated as 0.
        BaseResultDto<Map<Long, BigDecimal>> resultDto = financeDepositFeignService.getMonthlyDepositAmountByCIds(amountEntity);
        Map<Long, BigDecimal> depositMap = resultDto.getData();
        // 获取每档奖励
        List<CustomActivityMonthlyRuleDto> ruleList = monthlyGiveMapper.getRuleByActivityId(webActivity.getId());
        List<CustomActivityMonthlyGiveDto> dtos = new ArrayList<>();
        for (Long cId : cIds) {
            CustomActivityMonthlyGiveDto dto = new CustomActivityMonthlyGiveDto();
            dto.setCId(cId);
            dto.setDepositAmount(null == depositMap.get(cId) ? BigDecimal.ZERO : depositMap.get(cId));
            dto.setCompleteVolume(null == volumeMap.get(cId) ? BigDecimal.ZERO : volumeMap.get(cId));
            // Same consecutive-level climb as complete. If the first rule already fails, level
            // stays null and both thresholds are set to 0; with no rules at all, level and
            // thresholds stay null.
            for (CustomActivityMonthlyRuleDto ruleDto : ruleList) {
                if (dto.getCompleteVolume().compareTo(ruleDto.getNeedVolume()) >= 0 && dto.getDepositAmount().compareTo(ruleDto.getNeedAmount()) >= 0) {
                    dto.setNeedAmount(ruleDto.getNeedAmount());
                    dto.setNeedVolume(ruleDto.getNeedVolume());
                    dto.setLevel(ruleDto.getLevel());
                } else {
                    if (null == dto.getLevel()) {
                        dto.setNeedAmount(BigDecimal.ZERO);
                        dto.setNeedVolume(BigDecimal.ZERO);
                    }
                    break;
                }
            }
            // Every remaining cId yields a dto, whether or not it reached a level.
            dtos.add(dto);
        }

        return dtos;
    }


    /**
     * 定时任务
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void monthlyGiveCompleteTask() throws Exception {
        // Scheduled settlement of every status-1 record. Unlike complete, it stores interim
        // deposit, volume and level on each run and changes status only once the record's end day
        // has arrived.
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITYU_MONTHLY_LOGIN_TYPE");
        List<Long> loginTypes = null;
        if (null != sysConfigTable && !Strings.isNullOrEmpty(sysConfigTable.getValue())) {
            loginTypes = Arrays.stream(sysConfigTable.getValue().split(",")).map(Long::parseLong).collect(Collectors.toList());
        }
        // 获取申请的
        List<CustomActivityMonthlyGiveTable> list = monthlyGiveRepository.findByStatus(1);
        // Each record is handled inside its own try/catch, so an error on one record is logged
        // with its id and the loop moves on to the next.
        for (CustomActivityMonthlyGiveTable table : list) {
          try {
            // 根据customId查询用户信息
            CustomInfoTable customInfoTable = customInfoRepository.findFirstById(table.getCustomId());
            // A record whose customer row is missing is logged and skipped and stays in status 1
            // for the next run.
            if (null == customInfoTable) {
                log.error("customInfoTable is null");
                continue;
            }
            CustomActivityMonthlyGiveAmountEntity entity = new CustomActivityMonthlyGiveAmountEntity();
            entity.setCustomId(table.getCustomId());
            entity.setStartDate(table.getStartTime());
            entity.setEndDate(DateUtil.getMonthEnd(table.getStartTime()));
            entity.setLoginTypes(loginTypes);

            // 处理入金
            BaseResultDto<BigDecimal> resultDto = financeDepositFeignService.getMonthlyDepositAmount(entity);
            // Logs the request and the remote result as JSON for each record.
            log.info("monthlyGiveCompleteTask,entity :{},result:{}",JSON.toJSONString(entity), JSON.toJSONString(resultDto));
            // The deposit window is fixed before the volume window is adjusted below, exactly as
            // in complete.
            BigDecimal depostiAmount = resultDto.getData();

            // 2026-03-01 之前加入的按加入后30天统计手数；3月内加入的从之前活动结束时间起统计
            if(DateUtil.formatDate(table.getAddTime()).compareTo("2026-03-01") < 0) {
                // Same volume window rules as complete: 30 days from add time for records added
                // before the cutoff day, otherwise a start moved past earlier activity end times
                // during the transition period.
                entity.setStartDate(table.getAddTime());
                entity.setEndDate(DateUtil.addDate(table.getAddTime(), 30));

            } else if (DateUtil.formatDate(table.getAddTime()).compareTo("2026-03-01") >= 0 && DateUtil.formatDate(new Date()).compareTo("2026-04-01") < 0) {
                // 判断客户上期活动是否在3月后结束
                CustomActivityMonthlyGiveTable lastTable = monthlyGiveMapper.getLastFirstByCustomIdAndNotId(table.getCustomId(), table.getId());
                if(null != lastTable && DateUtil.formatDate(lastTable.getEndTime()).compareTo("2026-03-01") >= 0) {
                    entity.setStartDate(lastTable.getEndTime());
                }

                // 判断客户是否有参加过补单入金充值活动
                CustomActivitySurplusGiveTable surplusTable = surplusGiveMapper.getLastFirstByCustomId(table.getCustomId());
                if (null != surplusTable) {
                    if (DateUtil.formatDate(surplusTable.getEndTime()).compareTo(DateUtil.formatDate(entity.getStartDate())) >= 0) {
                        entity.setStartDate(surplusTable.getEndTime());
                    }
                }
                // 判断客户是否有参加过首次入金充值活动
                CustomActivityGiveTable giveTable = customActivityGiveMapper.getLastFirstByCustomId(table.getCustomId());
                if (null != giveTable) {
                    if (DateUtil.formatDate(giveTable.getActivityEndTime()).compareTo(DateUtil.formatDate(entity.getStartDate())) >= 0) {
                        entity.setStartDate(giveTable.getActivityEndTime());
                    }
                }
                // 判断客户是否有参加过入金券挑战赛
                CustomActivityDollarTable dollarTable = activityDollarMapper.getLastFirstByCustomId(entity.getCustomId());
                if (null != dollarTable) {
                    if (DateUtil.formatDate(dollarTable.getEndTime()).compareTo(DateUtil.formatDate(entity.getStartDate())) >= 0) {
                        entity.setStartDate(dollarTable.getEndTime());
                    }
                }
            }

            // Volume is summed per platform over the adjusted window with the configured login
            // types.
            Float volumeSumMt4 = tradeHistoryMapper.getVolumeSumByCategorByCustomId(table.getCustomId(), loginTypes, entity.getStartDate(), entity.getEndDate(), "MT4");
            Float volumeSumMt5 = tradeHistoryMapper.getVolumeSumByCategorByCustomId(table.getCustomId(), loginTypes, entity.getStartDate(), entity.getEndDate(), "MT5");
            if (null == volumeSumMt4) {
                volumeSumMt4 = 0f;
            }
            // 总入金
            table.setDepositAmount(depostiAmount);
            BigDecimal volume = new BigDecimal(volumeSumMt4.toString()).add(volumeSumMt5 == null ? BigDecimal.ZERO : new BigDecimal(volumeSumMt5.toString()));
            if (null == volume) {
                volume = BigDecimal.ZERO;
            }
            // A null deposit becomes zero after it has already been stored on the record, so the
            // stored value can be null while the level check uses zero.
            if (null == depostiAmount) {
                depostiAmount = BigDecimal.ZERO;
            }
            table.setCompleteVolume(volume);
            // 领取赠金等级信息
            table.setLevel(null);
            table.setNeedAmount(BigDecimal.ZERO);
            table.setNeedVolume(BigDecimal.ZERO);
            // 获取各个档次的具体信息
            List<CustomActivityMonthlyRuleDto> ruleList = monthlyGiveMapper.getRuleByActivityId(table.getActivityId());
            for (CustomActivityMonthlyRuleDto dto : ruleList) {
                // Rules with a null threshold are treated as 0 for that dimension, so such a rule
                // is met on that side by any non-negative total.
                if (null == dto.getNeedVolume()) {
                    dto.setNeedVolume(BigDecimal.ZERO);
                }
                if (null == dto.getNeedAmount()) {
                    dto.setNeedAmount(BigDecimal.ZERO);
                }
                // Same consecutive climb as complete: the last rule in the unbroken run of met
                // rules sets the level.
                if (volume.compareTo(dto.getNeedVolume()) >= 0 && depostiAmount.compareTo(dto.getNeedAmount()) >= 0) {
                    table.setLevel(dto.getLevel());
                    table.setNeedAmount(dto.getNeedAmount());
                    table.setNeedVolume(dto.getNeedVolume());
                } else {
                    break;
                }
            }

            // 判断是否过了可领取时间
            if (DateUtil.formatDate(new Date()).compareTo(DateUtil.formatDate(table.getEndDate())) >= 0) {
                // Status is finalized only from the record's end day onward; before it the record
                // keeps status 1 but its totals and level are refreshed each run.
                table.setStatus(null != table.getLevel() ? 2 : 4);
                table.setEndTime(new Date());
            }
            // Saved on every run so that progress is visible while the challenge is still open.
            monthlyGiveRepository.save(table);
            // 发送邮件
            if (2 == table.getStatus()) {
                // Emails go out only on the run that finalized the record; a record still at
                // status 1 gets no email.
                sendActivityMonthlySuccessEmail(customInfoTable,table);
            } else if (4 == table.getStatus()) {
                sendActivityMonthlyFailEmail(customInfoTable,table);
            }
          } catch (Exception e) {
            log.error("monthlyGiveCompleteTask failed, id:{}", table.getId(), e);
          }
        }
    }

    /**
     * 发送月累计成功邮件
     */
    private void sendActivityMonthlySuccessEmail(CustomInfoTable customInfoTable,CustomActivityMonthlyGiveTable table) throws ServiceException {
        // Fills the template placeholders with the send time, customer name, deposit to two
        // decimals and volume to two decimals.
        Map<String, String> map = new HashMap(6);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", table.getDepositAmount()));
        map.put("V_VOLUME_V", String.format("%.2f", table.getCompleteVolume().doubleValue()));
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CUSTOM ACTIVITY MONTHLY GIVE SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_ACTIVITY_MONTHLY_GIVE_SUCCESS);
        sysEmailSendEntity.setMap(map);
        // Customers for whom CountryUtil.isCN is true get the CN template; all others get the EN
        // template.
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_MONTHLY_GIVE_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_MONTHLY_GIVE_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        // Send errors are printed and swallowed, so callers and their transactions are unaffected
        // by mail failures.
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送月累计失败邮件
     */
    private void sendActivityMonthlyFailEmail(CustomInfoTable customInfoTable,CustomActivityMonthlyGiveTable table) throws ServiceException {
        // Same placeholders as the success email, sent with the fail enum and templates.
        Map<String, String> map = new HashMap(8);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", table.getDepositAmount()));
        map.put("V_VOLUME_V", String.format("%.2f", table.getCompleteVolume().doubleValue()));
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CUSTOM ACTIVITY MONTHLY GIVE FAIL");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_ACTIVITY_MONTHLY_GIVE_FAIL);
        sysEmailSendEntity.setMap(map);
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_MONTHLY_GIVE_FAIL_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_MONTHLY_GIVE_FAIL_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送客户经理邮件
     */
    private void sendActivityMonthlyManagerEmail(CustomInfoTable customInfoTable,CustomActivityMonthlyGiveTable table) throws ServiceException {
        // Manager addresses come from this config value; without the row no email is sent.
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITYU_MONTHLY_GIVE_EMAIL");
        if (null == sysConfigTable){
            return;
        }
        Map<String, String> map = new HashMap(8);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        // Adds the customer's cId and the requested give name, which the customer-facing mails
        // except the confirmation do not carry.
        map.put("V_C_ID_V", String.valueOf(customInfoTable.getCId()));
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", table.getDepositAmount()));
        map.put("V_VOLUME_V", String.format("%.2f", table.getCompleteVolume().doubleValue()));
        map.put("V_GIVE_NAME_V", table.getGiveName());
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CUSTOM ACTIVITY MONTHLY GIVE SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_ACTIVITY_MONTHLY_GIVE_SUCCESS);
        sysEmailSendEntity.setMap(map);
        sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_MONTHLY_GIVE_MANAGER");
        // The config value is passed as the recipients in one string, as the customer emails pass
        // the customer's email.
        sysEmailSendEntity.setUsers(sysConfigTable.getValue());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送领取确认邮件
     */
    private void sendActivityMonthlyConfirmEmail(CustomInfoTable customInfoTable,CustomActivityMonthlyGiveTable table) throws ServiceException {
        // Confirmation mail to the customer carries the give name plus deposit and volume;
        // template language is chosen as in the other customer emails.
        Map<String, String> map = new HashMap(7);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", table.getDepositAmount()));
        map.put("V_VOLUME_V", String.format("%.2f", table.getCompleteVolume().doubleValue()));
        map.put("V_GIVE_NAME_V", table.getGiveName());
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CUSTOM ACTIVITY MONTHLY GIVE CIMFIRM");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_ACTIVITY_MONTHLY_GIVE_COMFIRM);
        sysEmailSendEntity.setMap(map);
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_MONTHLY_GIVE_CONFIRM_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_MONTHLY_GIVE_CONFIRM_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取流水号
     */
    private String getOrderNo() {
        // Serial comes from GetRandom with a two-digit-year-to-seconds time pattern and the "AM"
        // tag.
        String orderNo = GetRandom.getOrderNoByFormat("yyMMddHHmmss", "AM");
        return orderNo;
    }

}
