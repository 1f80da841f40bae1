/*
 * Runs an agent promotion from application to cash-out. An agent applies with one eligible trading
 * login, then a manager approves or rejects the application. After the activity ends, the agent
 * asks to convert the granted funds. Applying saves a record, moves the login to a configured
 * group and closes its login and functions. Approval grants the record's amount as credit through
 * the finance client, while rejection restores the old group and reopens the login. Cash-out sends
 * a close-trade message and finance adjustments whose notes name the three JMS queues listened on
 * here, and the login is restored once both the balance and credit statuses reach completed.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.CustomActivityHundredAgentVipDailyMapper;
import com.crm.activity.dao.mapper.CustomActivityHundredAgentVipMapper;
import com.crm.activity.dao.repository.CustomActivityHundredAgentVipRepository;
import com.crm.activity.dao.repository.CustomInfoRepository;
import com.crm.activity.service.CustomActivityHundredAgentVipService;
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
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateGroupTypeEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateStatusEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.risk.close.trade.record.RiskCloseTradeRecordAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredAgentVipDailyTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredAgentVipTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;
import com.crm.rely.backend.core.pojo.table.RiskCloseTradeRecordTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredAgentView;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredAgentVipBalanceView;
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
 * Request handlers, a scheduled job and three JMS listeners share this bean and the same record
 * table. Each record keeps separate status fields for the application, the realization request,
 * its balance part, its credit part and the close-trade request.
 */
@Service
public class CustomActivityHundredAgentVipServiceImpl implements CustomActivityHundredAgentVipService {
    private final static Logger log = Logger.getLogger(CustomActivityHundredAgentVipServiceImpl.class);

    /**
     * Stored as amountGive on every record created by applyActivity and granted as credit when
     * that record is approved; the cash-out balance rule uses the same figure as a literal 200.
     */
    private final static BigDecimal GIVE_AMOUNT = new BigDecimal(200);

    /**
     * Serves both as the JMS destination of realizationBalance and as the note on the balance
     * adjustment built during cash-out, so the adjustment and its listener share one name.
     */
    private final static String CUSTOM_ACTIVITY_HUNDRED_AGENT_REALIZATION_BALANCE = "CUSTOM_ACTIVITY_HUNDRED.AGENT_VIP.REALIZATION_BALANCE";

    /**
     * Serves both as the JMS destination of realizationCredit and as the note on the credit
     * adjustment built during cash-out.
     */
    private final static String CUSTOM_ACTIVITY_HUNDRED_AGENT_REALIZATION_CREDIT = "CUSTOM_ACTIVITY_HUNDRED.AGENT_VIP.REALIZATION_CREDIT";

    /**
     * Serves both as the JMS destination of closeTrade and as the note on the close-trade request
     * sent by mqCloseTrade.
     */
    private final static String CUSTOM_ACTIVITY_HUNDRED_AGENT_CLOSE_TRADE = "CUSTOM_ACTIVITY_HUNDRED.AGENT_VIP.CLOSE_TRADE";

    @Autowired
    private CustomActivityHundredAgentVipRepository customActivityHundredAgentVipRepository;

    @Autowired
    private CustomActivityHundredAgentVipMapper customActivityHundredAgentVipMapper;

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

    /**
     * Used only by getRanking to count and list the daily ranking rows.
     */
    @Autowired
    private CustomActivityHundredAgentVipDailyMapper customActivityHundredAgentVipDailyMapper;

    /**
     * 业务员-申请活动参与
     * 根据当前分组类别修改用户分组
     * 关闭账号
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void applyActivity(CustomActivityHundredAgentAddEntity entity) throws ServiceException {
        // Refuses a second application while the agent already holds one in applied or passed
        // status; an earlier rejected record does not block a new one, because getInfo looks only
        // at those two statuses.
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

        // A login comes back only when exactly one matching row is found and it passes the type,
        // balance and agent checks, so a missing or ineligible login ends as not_permit.
        CustomActivityHundredLoginView activityHundredLoginView = this.getActivityHundredLogin(entity.getCustomId(), entity.getLogin());
        if (activityHundredLoginView == null) {
            throw ServiceException.exception("not_permit");
        }

        CustomActivityHundredAgentConfigEntity customActivityHundredAgentConfigEntity = getActivityConfig();
        Date time = new Date();
        // Both ends of the application window are inclusive: the request fails only when now is
        // strictly before the start or strictly after the end.
        if (time.getTime() < customActivityHundredAgentConfigEntity.getApplicationStartTime().getTime() || time.getTime() > customActivityHundredAgentConfigEntity.getApplicationEndTime().getTime()) {
            throw ServiceException.exception("activity_end_time");
        }
        //分组
        long groupType = getActivityGroupType(entity.getCustomId());

        //返回新实体 活动类 审核同意后 要跳转状态
        CustomActivityHundredAgentVipTable table = new CustomActivityHundredAgentVipTable();
        table.setCId(customInfoTable.getCId());
        table.setCustomId(entity.getCustomId());
        table.setName(CustomInfoUtil.getName(customInfoTable));
        table.setCountry(customInfoTable.getCountry());
        table.setCountryEnName(customInfoTable.getCountryEnName());
        table.setCountryName(customInfoTable.getCountryName());

        //获取 可参与的account
        table.setLogin(activityHundredLoginView.getLogin());
        table.setPlatform(activityHundredLoginView.getPlatform());
        table.setCurrency(activityHundredLoginView.getCurrency());
        table.setAgentId(customInfoTable.getAgentId());
        table.setAmountGive(GIVE_AMOUNT);
        // The record starts in applied status with both realization parts pending and validStatus
        // 0; validStatus 0 is what automaticLoginValid later selects once the record is passed.
        table.setStatus(Constants.APPLY_STATUS);
        table.setRealizationStatus(Constants.APPLY_REAL_STATUS);
        table.setRealizationCreditStatus(Constants.MANAGER_PENDING_STATUS);
        table.setRealizationBalanceStatus(Constants.MANAGER_PENDING_STATUS);
        table.setValidStatus(0);
        // Keeps the group the login had before the activity, so rejection and cash-out completion
        // can move it back.
        table.setOldGroupType(activityHundredLoginView.getGroupType());
        table.setGroupType(groupType);
        table.setAddIp(entity.getAddIp());
        table.setAddTime(entity.getAddTime());
        table.setAddUser(entity.getAddUser());
        table.setActivityStartTime(customActivityHundredAgentConfigEntity.getActivityStartTime());
        table.setActivityEndTime(customActivityHundredAgentConfigEntity.getActivityEndTime());

        // Saved before the login changes below; since the method rolls back on any exception, a
        // failure in one of the login service calls also undoes this insert.
        customActivityHundredAgentVipRepository.save(table);

        //关闭账户和修改分组
        updateLoginGroupType(table, groupType);
        closeLoginValid(table, 0);
        // Sends flag 1 for the function list "1,2,3,6"; the rejection path and
        // applyRealizationComplete send the same list with flag 0.
        customLoginService.updateCloseFunctions(table.getLogin(), String.format("%s,%s,%s,%s", "1", "2", "3", "6"), 1);
    }

    /**
     * 业务员-查看列表
     */
    @Override
    public ResultWithPagerDto<CustomActivityHundredAgentDto> pageList(CustomActivityHundredAgentSearchEntity entity)
            throws ServiceException {
        // When the count is null or zero the list query is skipped and only the pager is returned.
        Integer count = customActivityHundredAgentVipMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (null != count && count > 0) {
            List<CustomActivityHundredAgentDto> customActivityHundredDtos = getList(entity);
            return ResultWithPagerDto.success(pageDto, customActivityHundredDtos);
        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }

    /**
     * 业务员-查看列表
     */
    @Override
    public List<CustomActivityHundredAgentDto> getList(CustomActivityHundredAgentSearchEntity entity) throws ServiceException {
        // Each view row is copied into a dto by matching property names; a null or empty result
        // yields an empty list, never null.
        List<CustomActivityHundredAgentView> views = customActivityHundredAgentVipMapper.pageList(entity);
        if (views != null && views.size() > 0) {
            List<CustomActivityHundredAgentDto> customActivityHundredDtos = new ArrayList<>(views.size());
            for (CustomActivityHundredAgentView view : views) {
                CustomActivityHundredAgentDto dto = new CustomActivityHundredAgentDto();
                BeanUtils.copyProperties(view, dto);
                customActivityHundredDtos.add(dto);
            }
            return customActivityHundredDtos;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 业务管理同意或拒绝活动参与
     * <p>
     * 如果为拒绝活动参与，则分组改回申请前的分组
     * 如果为同意活动参与，则赠送信用金
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void salesApprove(CustomActivityHundredApproveEntity entity) throws Exception {
        CustomActivityHundredAgentVipTable table;
        // Only records still in applied status may be decided, so deciding twice, or after a
        // rejection, fails with cannot_appove.
        table = customActivityHundredAgentVipRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        } else if (!Constants.APPLY_STATUS.equals(table.getStatus())) { //状态已变更
            throw ServiceException.exception("cannot_appove");
        }

        CustomActivityHundredAgentConfigEntity customActivityHundredAgentConfigEntity = getActivityConfig();

        // Copies the request's readable properties onto same-named writable ones of the record,
        // nulls included, which is how the decision status reaches the record; the activity dates
        // are then overwritten from the current config.
        BeanUtils.copyProperties(entity, table);
        //活动时间以当前配置为准
        table.setActivityStartTime(customActivityHundredAgentConfigEntity.getActivityStartTime());
        table.setActivityEndTime(customActivityHundredAgentConfigEntity.getActivityEndTime());
        customActivityHundredAgentVipRepository.save(table);
        // Any status other than passed is handled as a rejection. On pass the record's amountGive,
        // 200 for records made by applyActivity, is granted as credit, and a failing finance reply
        // throws and rolls back the save above.
        if (Constants.PASSED_STATUS.equals(table.getStatus())) {
            giveAmount(table, Constants.MANAGER_CREDIT);
        } else {
            //审核不通过恢复原分组
            updateLoginGroupType(table, table.getOldGroupType());
            // Rejection undoes what applyActivity did: the old group comes back, the login is
            // reopened and the same function list is sent with flag 0.
            closeLoginValid(table, 1);//开启
            customLoginService.updateCloseFunctions(table.getLogin(), String.format("%s,%s,%s,%s", "1", "2", "3", "6"), 0);
        }
    }

    /**
     * 通过业务员ID，查询申请中或已通过的参与信息
     */
    @Override
    public CustomActivityHundredAgentInfoDto getInfo(Long customId) throws ServiceException {
        // Only applied and passed count as active participation; the first record of the agent in
        // either status is returned.
        List<Integer> status = new ArrayList<>(2);
        status.add(Constants.PASSED_STATUS);
        status.add(Constants.APPLY_STATUS); //申请时 可显示
        CustomActivityHundredAgentVipTable table =
                customActivityHundredAgentVipRepository.getFirstByCustomIdAndStatusIn(customId, status);
        if (table != null) {
            CustomActivityHundredAgentInfoDto customActivityApplyInfoDto = new CustomActivityHundredAgentInfoDto();
            BeanUtils.copyProperties(table, customActivityApplyInfoDto);

            // The show dates come from the current config, not from the dates stored on the
            // record, so changing the setting changes what the agent sees.
            CustomActivityHundredAgentConfigEntity customActivityHundredAgentConfigEntity = getActivityConfig();
            customActivityApplyInfoDto.setShowApplicationEndTime(customActivityHundredAgentConfigEntity.getApplicationEndTime());
            customActivityApplyInfoDto.setShowApplicationStartTime(customActivityHundredAgentConfigEntity.getApplicationStartTime());
            customActivityApplyInfoDto.setShowActivityEndTime(customActivityHundredAgentConfigEntity.getActivityEndTime());
            customActivityApplyInfoDto.setShowActivityStartTime(customActivityHundredAgentConfigEntity.getActivityStartTime());
            return customActivityApplyInfoDto;
        } else {
            return null;
        }
    }

    /**
     * 获取可参与活动的账号
     */
    @Override
    public List<CustomActivityHundredAgentApplyInfoDto> activityLogin(Long customId) throws ServiceException {
        List<CustomActivityHundredLoginView> views = customActivityHundredAgentVipMapper.getActivityLogin(customId);
        if (views != null && views.size() > 0) {

            CustomActivityHundredAgentConfigEntity customActivityHundredAgentConfigEntity = getActivityConfig();
            if (customActivityHundredAgentConfigEntity.getAgentIds() == null) {
                throw ServiceException.exception("system_error");
            }

            List<CustomActivityHundredAgentApplyInfoDto> customActivityHundredApplyInfoDtos = new ArrayList<>(views.size());
            // A view is kept only if its type is 5 or 6, its balance and floating are null or
            // within 0.0001 of zero, and its agentId is in the configured list. For example, a
            // balance of 0.00005 passes while 0.01 is skipped.
            for (CustomActivityHundredLoginView view : views) {
                //非指定账户类型则拦截
                if (!(view.getType().equals(5)
                        || view.getType().equals(6))) {
                    continue;
                }
                //不为0则拦截
                if (view.getBalance() != null &&
                        (
                                !(view.getBalance().floatValue() <= 0.0001)
                                        || !(view.getBalance().floatValue() >= -0.0001)
                        )
                ) {
                    continue;
                }
                //不为0则拦截
                if (view.getFloating() != null &&
                        (
                                !(view.getFloating().floatValue() <= 0.0001)
                                        || !(view.getFloating().floatValue() >= -0.0001)
                        )
                ) {
                    continue;
                }
                //非所选 agent 则拦截
                if (!customActivityHundredAgentConfigEntity.getAgentIds().contains(view.getAgentId())) {
                    continue;
                }
                CustomActivityHundredAgentApplyInfoDto customActivityHundredApplyInfoDto = new CustomActivityHundredAgentApplyInfoDto();
                BeanUtils.copyProperties(view, customActivityHundredApplyInfoDto);
                //账户如果无余额显示0
                if (customActivityHundredApplyInfoDto.getBalance() == null) {
                    // A null balance is shown as 0 in the result; a null floating value is left as
                    // it is.
                    customActivityHundredApplyInfoDto.setBalance(0f);
                }
                customActivityHundredApplyInfoDtos.add(customActivityHundredApplyInfoDto);
            }
            return customActivityHundredApplyInfoDtos;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * 根据ID删除参与记录
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(CustomActivityHundredAgentDeleteEntity entity) throws ServiceException {
        // Ids that match nothing are ignored; the call fails only when none of the given ids match
        // a record.
        List<CustomActivityHundredAgentVipTable> customActivityApplyTables =
                customActivityHundredAgentVipRepository.findAllByIdIn(entity.getIds()
                );
        if (customActivityApplyTables != null && customActivityApplyTables.size() > 0) {
            customActivityHundredAgentVipRepository.delete(customActivityApplyTables);
        } else {
            throw ServiceException.exception("info_not_found");
        }
    }

    /**
     * 查看用户明细
     */
    @Override
    public CustomActivityHundredAgentDto searchSingle(Long id) throws ServiceException {
        CustomActivityHundredAgentVipTable table =
                customActivityHundredAgentVipRepository.getFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        return this.transform(table);
    }

    /**
     * 根据业务员ID，查询是否已申请参与活动
     *
     * @param customId 业务员ID
     * @return boolean
     */
    @Override
    public boolean isParticipateActivity(Long customId) throws ServiceException {
        CustomActivityHundredAgentInfoDto dto = getInfo(customId);
        return dto != null;
    }

    /**
     * 获取符合资格的 login
     */
    @Override
    public CustomActivityHundredLoginView getActivityHundredLogin(Long customId, Long login) throws ServiceException {
        // Returns null right away for an agent who already has an applied or passed record.
        if (!isParticipateActivity(customId)) {
            List<CustomActivityHundredLoginView> views = customActivityHundredAgentVipMapper.selectPermit(customId, login);
            CustomActivityHundredAgentConfigEntity customActivityHundredAgentConfigEntity = getActivityConfig();
            if (customActivityHundredAgentConfigEntity.getAgentIds() == null) {
                throw ServiceException.exception("system_error");
            }
            // Zero rows and several rows both give null.
            if (views != null && views.size() == 1) {
                CustomActivityHundredLoginView view = views.get(0);
                //非指定账户类型返回
                if (!(view.getType().equals(5)
                        || view.getType().equals(6))) {
                    return null;
                }
                //无余额且归属于agentId下的返回
                if (!(view.getBalance() != null && view.getBalance() > 0) &&
                        customActivityHundredAgentConfigEntity.getAgentIds().contains(view.getAgentId())) {
                    // Unlike activityLogin, this test accepts any null or non-positive balance,
                    // for example -5, and does not look at floating.
                    return view;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * 是否允许参与
     *
     * @param agentId
     * @param country
     */
    @Override
    public boolean verifyIsPermit(Long agentId, String country) throws ServiceException {
        // A null agentId or an empty country is never permitted. Otherwise the agent must be in
        // agentIds, and when countrys is non-empty the country must not equal any of its
        // comma-separated entries. With countrys "A,B", country "C" is permitted and "B" is not.
        // Entries are compared exactly, so a space after a comma becomes part of the entry.
        if (agentId != null
                && !Strings.isNullOrEmpty(country)) {
            CustomActivityHundredAgentConfigEntity customActivityHundredAgentConfigEntity = getActivityConfig();
            if (customActivityHundredAgentConfigEntity.getAgentIds() != null) {
                //查看 country agent 是否支持
                if (customActivityHundredAgentConfigEntity.getAgentIds().contains(agentId)) {
                    if (!Strings.isNullOrEmpty(customActivityHundredAgentConfigEntity.getCountrys())) {
                        //国家在限制列表中时 不允许参与活动
                        if (!Arrays.asList(customActivityHundredAgentConfigEntity.getCountrys().split(","))
                                .contains(country)) {
                            return true;
                        }
                    } else {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * CRM - 业务员申请变现
     * 申请变现时间：活动截止后
     * 审核通过的记录方可申请
     * 变现状态改为申请中，关闭交易并关闭登录
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void applyRealization(CustomActivityHundredAgentApplyEntity entity) throws ServiceException {
        CustomActivityHundredAgentVipTable table;
        table = customActivityHundredAgentVipRepository.findFirstById(entity.getId());
        // The record must belong to the calling agent; a record owned by another agent is reported
        // as info_not_found.
        if (table == null || !table.getCustomId().equals(entity.getCustomId())) {
            throw new ServiceException("info_not_found");
        } else if (!(
                Constants.PASSED_STATUS.equals(table.getStatus())
                        && (
                        (new Date().getTime() >= table.getActivityEndTime().getTime())
                )
        )) {
            // Cash-out needs a passed record and a current time at or after the activity end time
            // stored on the record.
            throw new ServiceException("not_permit");
        }
        table.setRealizationStatus(Constants.APPLY_STATUS);
        customActivityHundredAgentVipRepository.save(table);
        // Adds a processing close-trade status and a modify time to the record, sends the
        // close-trade message and closes the login.
        applyRealizationHandle(table);
    }


    /**
     * 后台审核通过或拒绝-变现
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approveRealization(CustomActivityHundredAgentApproveEntity entity) throws Exception {
        //活动结束一月内
        CustomActivityHundredAgentVipBalanceView view = customActivityHundredAgentVipMapper.findOneMonthRealization(entity.getId());
        if (view == null) {
            throw ServiceException.exception("info_not_found");
        }
        // The flag is true when the requested status is passed. Passed sets the realization status
        // to passed and anything else sets it to rejected, and the flag decides which balance
        // adjustment giveAmountRealization builds.
        boolean rejected = Constants.PASSED_STATUS.equals(entity.getStatus());
        if (rejected) {
            view.setRealizationStatus(Constants.PASSED_STATUS);
        } else {
            view.setRealizationStatus(Constants.REJECTED_STATUS);
        }
        view.setApproveDesc(entity.getApproveDesc());
        // The credit status is set to processing here in every case, so the
        // applyRealizationComplete call below cannot restore the login yet. The restore happens
        // when the finance callbacks mark both parts completed.
        giveAmountRealization(view, rejected);
        applyRealizationComplete(view);
        // The statuses and description set above reach the database through this mapper update,
        // which runs only after the finance batch request has succeeded.
        customActivityHundredAgentVipMapper.updateRealization(view);
    }

    /**
     * 活动开始后自动开启活动账户登录
     */
    @Scheduled(fixedDelay = 600000)
    @Transactional(rollbackFor = Exception.class)
    public void automaticLoginValid() throws ServiceException {
        //活动开启
        List<CustomActivityHundredAgentVipTable> tables =
                customActivityHundredAgentVipRepository.findAllByActivityStartTimeLessThanEqualAndStatusAndValidStatus(
                        new Date(), Constants.PASSED_STATUS, 0
                );
        // Runs ten minutes after the previous run ends. Passed records whose activity has started
        // and whose validStatus is still 0 get their logins opened. closeLoginValid sets
        // validStatus 1 on each record before this save, so later runs skip them. An empty result
        // makes no login service call.
        closeLoginValid(tables, 1);
        customActivityHundredAgentVipRepository.save(tables);
    }

    /**
     * MQ 监听余额
     */
    @JmsListener(destination = CUSTOM_ACTIVITY_HUNDRED_AGENT_REALIZATION_BALANCE)
    @Transactional(rollbackFor = Exception.class)
    public void realizationBalance(String content) throws Exception {
        // The message body is JSON parsed as a finance give record, and only its customId is used.
        log.info(String.format("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_BALANCE,content:%s", content));

        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_BALANCE,callbackEntity is null");
            return;
        }
        // Marks the first passed record of that customer. When the customer has no passed record,
        // only an error is logged and the method returns normally.
        CustomActivityHundredAgentVipTable
                customActivityHundredTable = customActivityHundredAgentVipRepository.findFirstByCustomIdAndStatusIn(callbackEntity.getCustomId(), Arrays.asList(Constants.PASSED_STATUS));
        if (customActivityHundredTable == null) {
            log.error("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_BALANCE,customActivityHundredTable is null");
            return;
        }
        customActivityHundredTable.setRealizationBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityHundredAgentVipRepository.save(customActivityHundredTable);

        // Restores the login only if the credit part is already completed too; otherwise
        // realizationCredit does it when its message arrives.
        applyRealizationComplete(customActivityHundredTable);
    }

    /**
     * MQ 监听信用
     */
    @JmsListener(destination = CUSTOM_ACTIVITY_HUNDRED_AGENT_REALIZATION_CREDIT)
    @Transactional(rollbackFor = Exception.class)
    public void realizationCredit(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_CREDIT,content:%s", content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);

        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_CREDIT,callbackEntity is null");
            return;
        }
        CustomActivityHundredAgentVipTable
                customActivityHundredTable = customActivityHundredAgentVipRepository.findFirstByCustomIdAndStatusIn(callbackEntity.getCustomId(), Arrays.asList(Constants.PASSED_STATUS));
        if (customActivityHundredTable == null) {
            log.error("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_CREDIT,customActivityHundredTable is null");
            return;
        }
        customActivityHundredTable.setRealizationCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityHundredAgentVipRepository.save(customActivityHundredTable);

        applyRealizationComplete(customActivityHundredTable);
    }

    /**
     * MQ CLOSE TRADE
     */
    @Transactional(rollbackFor = Exception.class)
    @JmsListener(destination = CUSTOM_ACTIVITY_HUNDRED_AGENT_CLOSE_TRADE)
    public void closeTrade(String content) throws Exception {
        // The close-trade result is matched to a record by login and sets only closeTradeStatus;
        // that status takes no part in the completion check.
        RiskCloseTradeRecordTable riskCloseTradeRecordTable = JSON.parseObject(content, RiskCloseTradeRecordTable.class);
        if (riskCloseTradeRecordTable == null) {
            log.error(String.format("CUSTOM_ACTIVITY_HUNDRED_CLOSE_TRADE,content:%s", content));
            return;
        }
        CustomActivityHundredAgentVipTable
                customActivityHundredTable = customActivityHundredAgentVipRepository.findFirstByLogin(riskCloseTradeRecordTable.getLogin());
        if (customActivityHundredTable == null) {
            log.error(String.format("CUSTOM_ACTIVITY_HUNDRED_CLOSE_TRADE,content:%s", content));
            return;
        }
        customActivityHundredTable.setCloseTradeStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityHundredAgentVipRepository.save(customActivityHundredTable);
    }

    /**
     * 赠金给用户
     */
    private void giveAmount(CustomActivityHundredAgentVipTable customActivityHundredTable, int giveType) throws ServiceException {
        // Builds one grant of the record's amountGive with the given type; salesApprove passes
        // MANAGER_CREDIT.
        FinanceDepositGiveAddEntity financeDepositGiveAddEntity =
                new FinanceDepositGiveAddEntity();
        financeDepositGiveAddEntity.setCustomId(customActivityHundredTable.getCustomId());
        financeDepositGiveAddEntity.setLogin(customActivityHundredTable.getLogin());
        financeDepositGiveAddEntity.setType(giveType);
        financeDepositGiveAddEntity.setAmount(customActivityHundredTable.getAmountGive());
        financeDepositGiveAddEntity.setGiveContent("迎新活动200赠金，审核通过赠送");
        giveAmount(financeDepositGiveAddEntity);
    }

    /**
     * 变现操作
     */
    private void giveAmountRealization(CustomActivityHundredAgentVipBalanceView view, boolean rejected) throws ServiceException {
        // Builds one or two adjustments and sends them in a single batch request, so both succeed
        // or the call throws.
        List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(2);
        FinanceDepositGiveAddEntity hundredCredit = new FinanceDepositGiveAddEntity();
        hundredCredit.setCustomId(view.getCustomId());
        hundredCredit.setLogin(view.getLogin());
        hundredCredit.setType(Constants.MANAGER_CREDIT);
        // The credit entry is the credit negated, so a credit of 200 becomes an entry of -200; the
        // credit status then moves to processing until its callback arrives.
        hundredCredit.setAmount(BigDecimal.valueOf(view.getCredit()).negate());
        hundredCredit.setGiveContent(String.format("(%d)迎新活动(代理)200变现扣除信用:%.2f", view.getLogin(), view.getCredit()));
        hundredCredit.setNote(CUSTOM_ACTIVITY_HUNDRED_AGENT_REALIZATION_CREDIT);
        entities.add(hundredCredit);
        view.setRealizationCreditStatus(Constants.MANAGER_PROCESSING_STATUS);
        // A false flag, meaning a status other than passed, zeroes the balance: a balance of 150
        // gives an entry of -150.
        if (!rejected) {
            //拒绝时余额置0
            FinanceDepositGiveAddEntity hundredTransformCredit = new FinanceDepositGiveAddEntity();
            hundredTransformCredit.setCustomId(view.getCustomId());
            hundredTransformCredit.setLogin(view.getLogin());
            hundredTransformCredit.setType(Constants.MANAGER_BALANCE);
            hundredTransformCredit.setAmount(BigDecimal.valueOf(view.getBalance()).negate());
            hundredTransformCredit.setGiveContent(String.format("(%d)迎新活动(代理)200赠金,拒绝余额置0,balance:%.2f", view.getLogin(), hundredTransformCredit.getAmount().doubleValue()));
            hundredTransformCredit.setNote(CUSTOM_ACTIVITY_HUNDRED_AGENT_REALIZATION_BALANCE);
            entities.add(hundredTransformCredit);
            view.setRealizationBalanceStatus(Constants.MANAGER_PROCESSING_STATUS);
        } else if (view.getBalance() != null &&
                (view.getBalance() > 200
                        || view.getBalance() < 0)) {
            // On pass the balance is adjusted only when it is above 200 or below 0. A balance of
            // 250 gives 200 - 250 = -50, leaving 200, and -30 gives 30, leaving 0. The test
            // against 100 separates these two cases, since no value from 0 to 200 reaches this
            // branch.
            FinanceDepositGiveAddEntity hundredTransformCredit = new FinanceDepositGiveAddEntity();
            hundredTransformCredit.setCustomId(view.getCustomId());
            hundredTransformCredit.setLogin(view.getLogin());
            hundredTransformCredit.setType(Constants.MANAGER_BALANCE);
            if (view.getBalance() > 100) {
                hundredTransformCredit.setAmount(new BigDecimal(200).subtract(BigDecimal.valueOf(view.getBalance())));
            } else {
                hundredTransformCredit.setAmount(BigDecimal.valueOf(view.getBalance()).negate());
            }
            hundredTransformCredit.setGiveContent(String.format("(%d)迎新活动（代理）200赠金,同意计算余额,balance:%.2f", view.getLogin(), hundredTransformCredit.getAmount().doubleValue()));
            hundredTransformCredit.setNote(CUSTOM_ACTIVITY_HUNDRED_AGENT_REALIZATION_BALANCE);
            entities.add(hundredTransformCredit);
            view.setRealizationBalanceStatus(Constants.MANAGER_PROCESSING_STATUS);
        } else {
            // On pass with a null balance, or a balance from 0 to 200, no balance entry is sent
            // and the part is completed at once, so only the credit callback remains.
            view.setRealizationBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
        }
        // A failed finance call throws, so approveRealization never writes the status changes made
        // on the view.
        giveAmount(entities);
    }

    /**
     * 赠金给用户
     */
    private void giveAmount(FinanceDepositGiveAddEntity financeDepositGiveAddEntity) throws ServiceException {
        // Every single grant is marked as activity-sourced, in USD, with no credit limit.
        financeDepositGiveAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
        financeDepositGiveAddEntity.setCurrency("USD");
        financeDepositGiveAddEntity.setCreditLimit(null);
        BaseResultDto resultDto = financeDepositGiveFeignService.add(financeDepositGiveAddEntity);
        // A null reply gives system_error; any code other than 200 throws with the reply's msg as
        // the error key.
        if (resultDto == null) {
            throw ServiceException.exception("system_error");
        }
        if (resultDto.getCode() != 200) {
            throw ServiceException.exception(resultDto.getMsg());
        }
    }

    private void giveAmount(List<FinanceDepositGiveAddEntity> entities) throws ServiceException {
        // Applies the same defaults as the single-entry overload to each entry before one batch
        // request. Any outcome other than a non-null reply with code 200 is logged and reported as
        // system_error.
        for (FinanceDepositGiveAddEntity entity : entities) {
            entity.setGiveSource(FinanceGiveEnum.ACTIVITY);
            entity.setCurrency("USD");
            entity.setCreditLimit(null);
        }
        BaseResultDto resultDto = financeDepositGiveFeignService.adds(entities);
        if (resultDto != null && resultDto.getCode() == 200) {
            if (resultDto.getCode() != 200) {
                throw ServiceException.exception(resultDto.getMsg());
            }
        } else {
            log.error("/finance/deposit/give/activity/adds error:" + JSON.toJSONString(resultDto));
            throw ServiceException.exception("system_error");
        }
    }

    /**
     * Moves the record's login to groupType, passing along the record's modify ip, time and user.
     */
    private void updateLoginGroupType(CustomActivityHundredAgentVipTable customActivityHundredTable, Long groupType) throws ServiceException {
        CustomLoginUpdateGroupTypeEntity customLoginUpdateGroupTypeEntity =
                new CustomLoginUpdateGroupTypeEntity();
        customLoginUpdateGroupTypeEntity.setGroupType(groupType);
        customLoginUpdateGroupTypeEntity.setLogin(customActivityHundredTable.getLogin());
        customLoginUpdateGroupTypeEntity.setModifyIp(customActivityHundredTable.getModifyIp());
        customLoginUpdateGroupTypeEntity.setModifyTime(customActivityHundredTable.getModifyTime());
        customLoginUpdateGroupTypeEntity.setModifyUser(customActivityHundredTable.getModifyUser());
        customLoginService.updateGroupType(customLoginUpdateGroupTypeEntity);
    }

    /**
     * Copies same-named properties only; fields the dto lacks are dropped.
     */
    private CustomActivityHundredAgentDto transform(CustomActivityHundredAgentVipTable table) {
        CustomActivityHundredAgentDto dto = new CustomActivityHundredAgentDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    /**
     * Reads ACTIVITY_HUNDRED_GROUP_TYPE as a long, so a value of "12" gives group 12. A missing
     * setting or an unparsable value gives system_error, with the customId in the log line.
     */
    private long getActivityGroupType(Long customId) throws ServiceException {
        final long groupType;
        final SysConfigTable sysConfigTable =
                sysConfigService.getByCode("ACTIVITY_HUNDRED_GROUP_TYPE");
        if (sysConfigTable == null) {
            String error = String.format("customId-%d:ACTIVITY_HUNDRED_GROUP_TYPE is null", customId);
            log.info(error);
            throw ServiceException.exception("system_error");
        }
        try {
            groupType = Long.parseLong(sysConfigTable.getValue());
        } catch (Exception e) {
            String error = String.format("customId-%d:ACTIVITY_HUNDRED_GROUP_TYPE value is null", customId);
            log.error(error);
            throw ServiceException.exception("system_error");
        }
        return groupType;
    }

    /**
     * Parses the ACTIVITY_HUNDRED_VIP_CONFIG_TYPE setting as JSON, and all four dates and agentIds
     * must be present. The catch also wraps the ServiceException thrown for a missing field, so
     * bad JSON and incomplete config are both logged and reported as system_error.
     */
    @Override
    public CustomActivityHundredAgentConfigEntity getActivityConfig() throws ServiceException {
        final SysConfigTable sysConfigTable =
                sysConfigService.getByCode("ACTIVITY_HUNDRED_VIP_CONFIG_TYPE");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        try {
            final CustomActivityHundredAgentConfigEntity entity =
                    JSON.parseObject(sysConfigTable.getValue(), CustomActivityHundredAgentConfigEntity.class);
            if (entity == null
                    || entity.getApplicationStartTime() == null
                    || entity.getApplicationEndTime() == null
                    || entity.getActivityStartTime() == null
                    || entity.getActivityEndTime() == null
                    || entity.getAgentIds() == null
            ) {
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
     * 根据时间查询符合活动 有效 交易记录
     */
    @Override
    public List<TradeView> getValidLoginTradeByDateBt(Date startDate, Date endDate) throws ServiceException {
        // Only MT4 platform trades are queried; the result is an empty list, never null, when
        // nothing matches.
        List<TradeView> views = Lists.newArrayList();
        List<TradeView> platformViews =
                customActivityHundredAgentVipMapper.getActivityLoginTradeViewByDateBtAndPlatform(startDate, endDate, "MT4");
        if (!CollectionUtils.isEmpty(platformViews)) {
            views.addAll(platformViews);
        }
        return views;
    }

    @Override
    public List<CustomActivityHundredAgentVipTable> getAllValidLogins() throws ServiceException {
        // Passes the mapper result through unchanged.
        return customActivityHundredAgentVipMapper.getAllValidLogin();
    }

    @Override
    public BaseResultWithPagerDto<List<CustomActivityHundredAgentRankingDto>> getRanking(CustomActivityHundredAgentRankingListEntity entity) throws ServiceException {
        //查看总数
        final Integer count = customActivityHundredAgentVipDailyMapper.countSearch(entity);
        final PageDto pageDto = FormatPage.format(entity.getPage(), count);
        // A count of zero or less returns the pager without rows.
        if (count <= 0) {
            return new BaseResultWithPagerDto(200, "search_success", pageDto);
        }

        final List<CustomActivityHundredAgentRankingDto> dtos = Lists.newArrayList();
        final List<CustomActivityHundredAgentVipDailyTable> tables = customActivityHundredAgentVipDailyMapper.listSearch(entity);
        for (CustomActivityHundredAgentVipDailyTable table : tables) {
            final CustomActivityHundredAgentRankingDto dto = new CustomActivityHundredAgentRankingDto();
            dto.setRank(table.getRank());
            // Names are shown with "**" appended, so "Ab" becomes "Ab**".
            dto.setName(String.format("%s%s", table.getName(), "**"));
            dto.setAddTime(table.getAddTime());
            // The rate is multiplied by 100 before percent formatting, so 0.1234 is passed to the
            // formatter as 12.34.
            dto.setRate(FloatFormat.formatToPercent(table.getRate() * 100));
            dto.setLogin(table.getLogin());
            dtos.add(dto);
        }
        return new BaseResultWithPagerDto(200, "search_success", pageDto, dtos);
    }

    /**
     * 发送MQ 关闭账户交易
     */
    private void mqCloseTrade(CustomActivityHundredAgentVipTable table) throws ServiceException {
        RiskCloseTradeRecordAddEntity riskCloseTradeRecordAddEntity =
                new RiskCloseTradeRecordAddEntity();
        // The request carries the login and platform, and its note names the queue that closeTrade
        // listens on.
        riskCloseTradeRecordAddEntity.setLogin(table.getLogin());
        riskCloseTradeRecordAddEntity.setPlatform(table.getPlatform());
        riskCloseTradeRecordAddEntity.setNote(CUSTOM_ACTIVITY_HUNDRED_AGENT_CLOSE_TRADE);
        mqSendService.send("RISK_CLOSE_TRADE_RECORD", JSON.toJSONString(riskCloseTradeRecordAddEntity), 30000L);
    }

    /**
     * 修改登录开关
     *
     * @param table 活动记录
     * @param valid 0 关闭，1 开启
     */
    private void closeLoginValid(CustomActivityHundredAgentVipTable table, int valid) throws ServiceException {
        // Sends a one-login status update with loginStatus 0 and the given valid flag; unlike the
        // list overload, it does not change validStatus on the record.
        CustomLoginUpdateStatusEntity entity = new CustomLoginUpdateStatusEntity();
        List<Long> logins = new ArrayList<>(1);
        logins.add(table.getLogin());
        entity.setLogins(logins);
        entity.setLoginStatus(0);
        entity.setValid(valid);
        customLoginService.update(entity);//修改账号登录开关
    }

    /**
     * 修改登录开关，并标记活动记录为已处理
     *
     * @param tables 活动记录
     * @param valid  0 关闭，1 开启
     */
    private void closeLoginValid(List<CustomActivityHundredAgentVipTable> tables, int valid) throws ServiceException {
        // Sets validStatus 1 on every record whatever valid is passed, which stops
        // automaticLoginValid from selecting them again; the caller must save the records for this
        // to persist.
        if (tables != null && tables.size() > 0) {
            CustomLoginUpdateStatusEntity entity = new CustomLoginUpdateStatusEntity();
            List<Long> logins = new ArrayList<>(tables.size());
            for (CustomActivityHundredAgentVipTable table : tables) {
                logins.add(table.getLogin());
                table.setValidStatus(1);
            }
            entity.setLogins(logins);
            entity.setLoginStatus(0);
            entity.setValid(valid);
            customLoginService.update(entity);//修改账号登录开关
        } else {
            return;
        }
    }

    /**
     * 申请变现 处理流程
     * 修改 申请变现状态
     */
    private void applyRealizationHandle(CustomActivityHundredAgentVipTable table) throws ServiceException {
        //修改变现信息
        table.setRealizationStatus(Constants.APPLY_STATUS);
        table.setModifyTime(new Date());
        // The close-trade status stays processing until the closeTrade listener marks it
        // completed.
        table.setCloseTradeStatus(Constants.MANAGER_PROCESSING_STATUS);
        // The close-trade message is sent before the login is closed.
        mqCloseTrade(table);
        closeLoginValid(table, 0);//关闭
    }

    /**
     * 申请变现审核 处理流程
     * 余额和信用均处理完成后，恢复原分组，开启登录并恢复功能
     */
    private void applyRealizationComplete(CustomActivityHundredAgentVipTable table) throws ServiceException {
        // Both realization parts must be completed. Then the old group, the open login and the
        // function list with flag 0 are restored, mirroring a rejected application.
        if (Constants.MANAGER_COMPLETED_STATUS.equals(table.getRealizationBalanceStatus())
                && Constants.MANAGER_COMPLETED_STATUS.equals(table.getRealizationCreditStatus())
        ) {
            updateLoginGroupType(table, table.getOldGroupType());//修改分组
            closeLoginValid(table, 1);//开启
            customLoginService.updateCloseFunctions(table.getLogin(), String.format("%s,%s,%s,%s", "1", "2", "3", "6"), 0);
        }
    }
}
