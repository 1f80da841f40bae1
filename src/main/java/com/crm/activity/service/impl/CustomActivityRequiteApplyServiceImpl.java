/*
 * Runs the life cycle of customer subsidy applications, from creation through approval, settlement
 * and closing. A message on CUSTOM_ACTIVITY_LIMITED_REQUITE creates at most one application per
 * customer, storing its principal as account equity minus credit. Back-office calls then page,
 * view, delete, approve or cancel applications. A batch task checks each open application's
 * trading volume since approval: when the target is met it pays the customer, the IB and an upline
 * agent, and when the deadline passes it closes the application. A second message,
 * CUSTOM_ACTIVITY_LIMITED_REQUITE_END, closes an application whose account balance has fallen
 * below its stored principal. Shared private helpers fill placeholder maps and hand them to
 * EmailService, and they swallow any send failure, so a mail error never rolls back a transaction.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.AccountInfoMapper;
import com.crm.activity.dao.mapper.CustomActivityRequiteApplyMapper;
import com.crm.activity.dao.mapper.TradeHistoryMapper;
import com.crm.activity.dao.repository.ActivityRequiteRebateRepository;
import com.crm.activity.dao.repository.AgentBalanceRecordRepository;
import com.crm.activity.dao.repository.CustomActivityRequiteApplyRepository;
import com.crm.activity.dao.repository.CustomActivityRequiteVoucherRepository;
import com.crm.activity.dao.repository.CustomInfoRepository;
import com.crm.activity.dao.repository.UserInfoRepository;
import com.crm.activity.service.CustomActivityRequiteApplyService;
import com.crm.activity.service.CustomLoginService;
import com.crm.activity.service.CustomWalletHistoryService;
import com.crm.activity.service.SysConfigService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.CustomWalletSourceEnum;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.requite.CustomActivityRequiteApplyDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityRewardEntity;
import com.crm.rely.backend.core.entity.custom.activity.requite.CustomActivityRequiteApplyApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.requite.CustomActivityRequiteApplyDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.requite.CustomActivityRequiteApplySearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.requite.CustomActivityRequiteApplyWithdrawEntity;
import com.crm.rely.backend.core.entity.custom.wallet.history.CustomWalletHistoryAddEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.pojo.table.ActivityRequiteRebateTable;
import com.crm.rely.backend.core.pojo.table.AgentBalanceRecordTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityRequiteApplyTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityRequiteVoucherTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.table.UserInfoTable;
import com.crm.rely.backend.core.pojo.view.AccountInfoView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 客户补贴申请Service
 **/
@Service
public class CustomActivityRequiteApplyServiceImpl implements CustomActivityRequiteApplyService {

    /**
     * Used for the message traces, the volume and balance figures, and the missing-row errors
     * below.
     */
    private static final Logger log = LoggerFactory.getLogger(CustomActivityRequiteApplyServiceImpl.class);

    @Autowired
    private CustomActivityRequiteVoucherRepository activityRequiteVoucherRepository;

    @Autowired
    private CustomActivityRequiteApplyRepository activityRequiteApplyRepository;

    @Autowired
    private CustomActivityRequiteApplyMapper customActivityRequiteApplyMapper;

    @Autowired
    private CustomInfoRepository customInfoRepository;

    @Autowired
    private EmailService emailService;

    @Autowired
    private SysConfigService sysConfigService;

    @Autowired
    private CustomLoginService customLoginService;

    /**
     * Supplies the live equity and credit for a login on a platform, read both when an application
     * is created and when the END message is checked.
     */
    @Autowired
    private AccountInfoMapper accountInfoMapper;

    /**
     * Source of the traded volume summed since the approve time in customActivityRequiteApplyTask.
     */
    @Autowired
    private TradeHistoryMapper tradeHistoryMapper;

    @Autowired
    private UserInfoRepository userInfoRepository;

    @Autowired
    private CustomWalletHistoryService customWalletHistoryService;

    /**
     * Holds per-IB extra rebate percentages, looked up by IB number during settlement.
     */
    @Autowired
    private ActivityRequiteRebateRepository activityRequiteRebateRepository;

    /**
     * Receives one ledger row per agent or IB credit written by balanceRecordAdd.
     */
    @Autowired
    private AgentBalanceRecordRepository agentBalanceRecordRepository;

    /**
     * Listener for subsidy requests: parses JSON, resolves login to customer, and creates an
     * application only when the customer has none yet. A repeat message for the same customer does
     * nothing and logs nothing. Each missing lookup logs and returns without throwing, so the
     * message is not retried. Only the missing email config throws, which rolls back the saved row
     * under rollbackFor = Exception.
     */
    @JmsListener(destination = "CUSTOM_ACTIVITY_LIMITED_REQUITE")
    @Transactional(rollbackFor = Exception.class)
    public void addRequiteApply(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_LIMITED_REQUITE,content:%s", content));
        // A null result is handled just below; a body that is not valid JSON makes fastjson throw
        // instead.
        CustomActivityRewardEntity entity = JSON.parseObject(content, CustomActivityRewardEntity.class);

        if (entity == null) {
            log.error("CUSTOM_ACTIVITY_LIMITED_REQUITE,entity is null");
            return;
        }

        CustomLoginTable customLoginTable = customLoginService.getByLogin(entity.getLogin());
        if (customLoginTable == null) {
            log.error("CUSTOM_ACTIVITY_LIMITED_REQUITE,CustomLoginTable is null");
            return;
        }

        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(customLoginTable.getCustomId());
        if (customInfoTable == null) {
            log.error("CUSTOM_ACTIVITY_LIMITED_REQUITE, CustomInfoTable is null");
            return;
        }

        // Any existing application for this customer, whatever its status, blocks creation, so
        // each customer holds at most one row here.
        CustomActivityRequiteApplyTable appTable = activityRequiteApplyRepository.getFirstByCustomId(customLoginTable.getCustomId());
        if (appTable == null) {
            // The voucher serial in the message must match a stored voucher, because its URL is
            // copied onto the application.
            CustomActivityRequiteVoucherTable voucherTable = activityRequiteVoucherRepository.findBySerial(entity.getSerial());
            if (voucherTable == null) {
                log.error("CUSTOM_ACTIVITY_LIMITED_REQUITE, voucherTable is null");
                return;
            }
            AccountInfoView view = accountInfoMapper.getAccountByLoginAndPlatform(customLoginTable.getLogin(), customLoginTable.getPlatform());
            if (view == null) {
                log.error("CUSTOM_ACTIVITY_LIMITED_REQUITE, AccountInfoView is null");
                return;
            }

            CustomActivityRequiteApplyTable table = new CustomActivityRequiteApplyTable();
            // Copies the message's matching properties first, so the explicit setters below
            // override any field the entity also carries.
            BeanUtils.copyProperties(entity, table);
            table.setCustomId(customInfoTable.getId());
            table.setCountry(customInfoTable.getCountry());
            table.setAgentId(customLoginTable.getAgentId());
            table.setCId(customLoginTable.getCId());
            table.setCountryName(customInfoTable.getCountryName());
            table.setCountryEnName(customInfoTable.getCountryEnName());
            table.setPlatform(customLoginTable.getPlatform());
            table.setName(CustomInfoUtil.getName(customInfoTable));
            table.setLogin(customLoginTable.getLogin());
            table.setInitTime(entity.getInitTime());
            table.setRequiteVoucherUrl(voucherTable.getRequiteVoucherUrl());
            // Starting state: endStatus 0 marks an open application, the state
            // endCustomActivityRequiteApply searches for. status 1 is what approve later checks
            // against Constants.APPLY_STATUS.
            table.setEndStatus(0);
            table.setStatus(1);
            table.setAddTime(new Date());
            // The stored principal is equity minus credit.
            table.setBalance(view.getEquity().subtract(new BigDecimal(view.getCredit().toString())));

            // Saved before the email step, so a missing email config rolls this insert back with
            // the exception.
            activityRequiteApplyRepository.save(table);

            // 发送邮件
            SysConfigTable emailConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITY_LIMITED_REQUITE_EMAIL");
            // The config value holds the recipient list for the internal notice, so without it the
            // request fails as system_error.
            if (emailConfigTable == null) {
                throw ServiceException.exception("system_error");
            }
            // A send failure is caught inside the helper, so the saved application survives it.
            sendActivityLimitedRequiteEmail(emailConfigTable, customInfoTable, table);
        }
    }

    @Override
    public ResultWithPagerDto<CustomActivityRequiteApplyDto> pageList(CustomActivityRequiteApplySearchEntity entity) throws ServiceException {
        // Counts first so the pager can be built even when no rows are fetched.
        Integer count = customActivityRequiteApplyMapper.countList(entity);
        // Built before the empty check so that a zero or null count still returns pager metadata.
        PageDto pageDto = PageDto.format(entity, count);
        // A null count from the mapper is treated the same as zero.
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        List<CustomActivityRequiteApplyTable> lists = customActivityRequiteApplyMapper.pageList(entity);
        // A positive count with an empty page query returns the pager with no rows.
        if (lists == null || lists.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        // Converts each row to a DTO by property copy. Only names and types that match carry over.
        List<CustomActivityRequiteApplyDto> dtos = new ArrayList<>(lists.size());
        for (CustomActivityRequiteApplyTable table : lists) {
            CustomActivityRequiteApplyDto dto = new CustomActivityRequiteApplyDto();
            BeanUtils.copyProperties(table, dto);
            dtos.add(dto);
        }
        return ResultWithPagerDto.success(pageDto, dtos);
    }

    @Override
    public CustomActivityRequiteApplyDto searchSingle(Long id) throws ServiceException {
        // Throws info_not_found rather than returning null, so callers always receive a filled
        // DTO.
        CustomActivityRequiteApplyTable table = activityRequiteApplyRepository.getFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        CustomActivityRequiteApplyDto dto = new CustomActivityRequiteApplyDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(CustomActivityRequiteApplyDeleteEntity entity) throws ServiceException {
        // Fails only when none of the ids match; if some ids are unknown, the rows that were found
        // are still deleted.
        List<CustomActivityRequiteApplyTable> tables = activityRequiteApplyRepository.findAllByIdIn(entity.getIds());
        if (tables == null || tables.size() <= 0) {
            throw ServiceException.exception("info_not_found");
        }
        activityRequiteApplyRepository.delete(tables);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(CustomActivityRequiteApplyApproveEntity entity) throws ServiceException {
        CustomActivityRequiteApplyTable table = activityRequiteApplyRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // Guards against deciding the same application twice; anything past the apply status is
        // rejected with cannot_appove.
        if (!Constants.APPLY_STATUS.equals(table.getStatus())) {
            throw ServiceException.exception("cannot_appove");
        }
        // Overwrites the table with every matching property of the request, so the status tested
        // below is the reviewer's new value.
        BeanUtils.copyProperties(entity, table);
        table.setEndStatus(1);
        if (Constants.MANAGER_FAIL_STATUS.equals(table.getStatus())) {
            table.setEndStatus(2);
        }
        activityRequiteApplyRepository.save(table);

        // Loaded after the save; a missing customer throws and rolls the approval back.
        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(table.getCustomId());
        if (customInfoTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        if (Constants.MANAGER_COMPLETED_STATUS.equals(table.getStatus())) {
            // Computed here only for the email, with the same formulas the settlement task uses.
            // Example: amount 10000 gives a required volume of 10 and a customer rebate of 50.
            // Dividing by a power of ten always ends exactly, so BigDecimal.divide needs no
            // rounding mode.
            BigDecimal needVolume = table.getAmount().divide(new BigDecimal("1000"));

            BigDecimal customDeposit = table.getAmount().multiply(new BigDecimal("0.005"));
            sendActivityRequiteApproveEmail(customInfoTable, table, needVolume, customDeposit);
        } else {
            // Any status other than completed, including the fail status, sends the refusal email;
            // "1" selects the rejected wording.
            sendActivityRequiteApproveRefuseEmail(customInfoTable, table, "1");
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancel(SingleLongEntity entity) throws ServiceException {
        CustomActivityRequiteApplyTable table = activityRequiteApplyRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // endStatus must be non-null here because it is unboxed; 2 and 3 are the terminal values
        // this method refuses.
        if (2 == table.getEndStatus().intValue() || 3 == table.getEndStatus().intValue()) {
            throw ServiceException.exception("活动已结束或已取消");
        }
        table.setEndStatus(3);
        activityRequiteApplyRepository.save(table);

        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(table.getCustomId());
        if (customInfoTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        // "2" selects the cancelled wording instead of the rejected one.
        sendActivityRequiteApproveRefuseEmail(customInfoTable, table, "2");
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void customActivityRequiteApplyTask() throws ServiceException {
        List<CustomActivityRequiteApplyTable> ApplyList = customActivityRequiteApplyMapper.getNotEndRequiteApply();
        for (CustomActivityRequiteApplyTable table : ApplyList) {
            CustomInfoTable customInfoTable = customInfoRepository.findFirstById(table.getCustomId());
            if (customInfoTable == null) {
                log.error("customInfoTable is null");
                throw ServiceException.exception("info_not_found");
            }
            // The customer's agentId resolves the IB user who receives the IB rebate and the IB
            // emails.
            UserInfoTable userTable = userInfoRepository.findFirstById(customInfoTable.getAgentId());
            if (userTable == null) {
                log.error("userTable is null");
                throw ServiceException.exception("info_not_found");
            }
            CustomLoginTable customLoginTable = customLoginService.getByLogin(table.getLogin());
            if (customLoginTable == null) {
                log.error("customLoginTable is null");
                throw ServiceException.exception("info_not_found");
            }
            // Volume counts only trades since the approve time, so an application without an
            // approve time depends on how the mapper handles null.
            Float volumeSum = tradeHistoryMapper.getVolumeSum(table.getLogin(), table.getApproveTime(), table.getPlatform());
            // No trades yields a null sum, which is treated as zero volume so the deadline check
            // below still runs.
            if (volumeSum == null) {
                volumeSum = 0F;
            }

            // Logins of type 8 have their summed volume divided by 100 before comparison; example:
            // a sum of 1500 counts as 15. Passing through toString keeps the float's printed
            // digits rather than its binary expansion.
            BigDecimal volume = 8L == customLoginTable.getType().longValue() ? (new BigDecimal(volumeSum.toString())).divide(new BigDecimal("100")) : new BigDecimal(volumeSum.toString());
            // Target volume is one thousandth of the amount; example: amount 10000 needs volume
            // 10.
            BigDecimal needVolume = table.getAmount().divide(new BigDecimal("1000"));
            log.info("volume:" + volume + ", needVolume:" + needVolume);

            // Reaching the target exactly counts as met.
            if (volume.compareTo(needVolume) >= 0) {
                // The customer receives 0.5% of the amount; example: 10000 yields 50.
                BigDecimal customDeposit = table.getAmount().multiply(new BigDecimal("0.005"));

                // A null wallet balance starts at the rebate itself rather than failing on add.
                customInfoTable.setBalance(null == customInfoTable.getBalance() ? customDeposit : customInfoTable.getBalance().add(customDeposit));
                customInfoRepository.save(customInfoTable);

                // Logs the customer credit as a CASHBACK wallet history entry alongside the
                // balance change.
                CustomWalletHistoryAddEntity walletHistory = new CustomWalletHistoryAddEntity();
                walletHistory.setSource(CustomWalletSourceEnum.CASHBACK);
                walletHistory.setCustomId(customInfoTable.getId());
                walletHistory.setCId(customInfoTable.getCId());
                walletHistory.setAmount(customDeposit);
                walletHistory.setNote("Standard trade rebate");
                customWalletHistoryService.add(walletHistory);

                // The IB receives 1.5% of the amount; example: 10000 yields 150. The user balance
                // is a Float, so the sum is built in BigDecimal from its float value and narrowed
                // back with floatValue.
                BigDecimal ibDeposit = table.getAmount().multiply(new BigDecimal("0.015"));
                userTable.setBalance((null == userTable.getBalance() ? ibDeposit : new BigDecimal(userTable.getBalance().floatValue()).add(ibDeposit)).floatValue());
                // A ledger row is written for the IB credit whether or not the role branch below
                // runs.
                balanceRecordAdd(userTable.getId(), Float.valueOf(ibDeposit.floatValue()));

                sendActivityRequiteSuccessEmail(customInfoTable, table, volume, needVolume, customDeposit);

                // Only users with a negative roleId get the extra rebate, the IB email, the agent
                // payout, and the explicit save of userTable in this method.
                if (userTable.getRoleId().longValue() < 0L) {
                    ActivityRequiteRebateTable rebateTable = activityRequiteRebateRepository.getByIbNo(userTable.getIbNo());
                    // Stays zero when no rebate row exists for the IB number, and the IB email
                    // still reports that zero.
                    BigDecimal extraIbDeposit = new BigDecimal("0");
                    if (null != rebateTable) {
                        // Rebate is a percentage of the amount; example: amount 10000 at rebate
                        // 0.2 adds 20.
                        extraIbDeposit = table.getAmount().multiply(rebateTable.getRebate()).divide(new BigDecimal("100"));
                        userTable.setBalance((new BigDecimal(userTable.getBalance().floatValue())).add(extraIbDeposit).floatValue());

                        // 记录
                        balanceRecordAdd(userTable.getId(), Float.valueOf(extraIbDeposit.floatValue()));
                    }
                    // Persists both the 1.5% IB credit and any extra rebate in one save.
                    userInfoRepository.save(userTable);

                    sendIbActivityRequiteSuccessEmail(userTable.getEmail(), customInfoTable, table, volume, needVolume, ibDeposit, extraIbDeposit);


                    // 给团队长发钱
                    BigDecimal agentDeposit = table.getAmount().multiply(new BigDecimal("0.005"));
                    // Walks up the parent chain; see getAgent for which user is returned. That
                    // user may be userTable itself.
                    UserInfoTable agent = getAgent(userTable);
                    // The ledger row is written before the balance update; both sit in the same
                    // transaction.
                    balanceRecordAdd(agent.getId(), Float.valueOf(agentDeposit.floatValue()));

                    agent.setBalance((null == agent.getBalance() ? agentDeposit : new BigDecimal(agent.getBalance().floatValue()).add(agentDeposit)).floatValue());
                    userInfoRepository.save(agent);

                    sendAgentActivityRequiteSuccessEmail(agent.getEmail(), customInfoTable, table, volume, needVolume, agentDeposit);
                }

                // Closes the application after payout so later runs of this task do not pay it
                // again, provided the mapper excludes endStatus 2.
                table.setEndStatus(2);
                table.setEndTime(new Date());
                activityRequiteApplyRepository.save(table);
            } else {
                // Deadline is DateUtil.addDate applied to the approve time with 30; before it the
                // row is left untouched and checked again on the next run.
                Date endDate = DateUtil.addDate(table.getApproveTime(), 30);
                // Once the deadline is reached or passed, the customer and, for negative-roleId
                // users, the IB are told the target was missed.
                if (((new Date()).compareTo(endDate) >= 0)) {
                    sendActivityRequiteFailEmail(customInfoTable, table, volume, needVolume);
                    if (userTable.getRoleId().longValue() < 0L) {
                        sendIbActivityRequiteFailEmail(userTable.getEmail(), customInfoTable, table, volume, needVolume);
                    }

                    // Marked ended with the same endStatus 2 used for payouts, so failed and paid
                    // applications differ only by the email sent.
                    table.setEndStatus(2);
                    table.setEndTime(new Date());
                    activityRequiteApplyRepository.save(table);
                }
            }
        }
    }

    /**
     * Listener run when a customer withdraws. It closes the open application if the account's
     * equity minus credit has dropped below the stored principal. Missing rows at any step return
     * quietly, with no exception and no log.
     */
    @JmsListener(destination = "CUSTOM_ACTIVITY_LIMITED_REQUITE_END")
    @Transactional(rollbackFor = Exception.class)
    public void endCustomActivityRequiteApply(String content) throws ServiceException {
        log.info(String.format("CUSTOM_ACTIVITY_LIMITED_REQUITE_END,content:%s", content));
        CustomActivityRequiteApplyWithdrawEntity entity = JSON.parseObject(content, CustomActivityRequiteApplyWithdrawEntity.class);

        if (entity == null) {
            log.error("CUSTOM_ACTIVITY_LIMITED_REQUITE_END,entity is null");
            return;
        }

        // Only an application still at endStatus 0 matches. One already approved to endStatus 1 or
        // ended is left alone.
        CustomActivityRequiteApplyTable applyTable = activityRequiteApplyRepository.getFirstByCustomIdAndEndStatus(entity.getCustomId(), Integer.valueOf(0));
        if (applyTable == null) {
            return;
        }

        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(applyTable.getCustomId());
        if (customInfoTable == null) {
            return;
        }

        UserInfoTable userTable = userInfoRepository.getFirstById(customInfoTable.getAgentId());
        if (userTable == null) {
            return;
        }

        AccountInfoView view = accountInfoMapper.getAccountByLoginAndPlatform(applyTable.getLogin(), applyTable.getPlatform());
        if (view == null) {
            return;
        }
        // Uses the same equity minus credit formula as the principal stored when the apply was
        // created.
        BigDecimal balance = view.getEquity().subtract(new BigDecimal(view.getCredit().toString()));
        log.info("balance:" + balance + ", principal:" + applyTable.getBalance());
        // Strictly below the principal ends the application. Example: principal 1000, balance
        // after withdrawal 800 ends it, while a balance of exactly 1000 leaves it open.
        if (balance.compareTo(applyTable.getBalance()) < 0) {
            applyTable.setEndStatus(2);
            applyTable.setEndTime(new Date());
            activityRequiteApplyRepository.save(applyTable);

            // The withdrawn amount comes from the message, while the balance and principal come
            // from this check.
            sendActivityRequiteEndEmail(customInfoTable, applyTable, entity.getAmount(), balance, applyTable.getBalance());
            sendIbActivityRequiteEndEmail(userTable.getEmail(), customInfoTable, applyTable, entity.getAmount(), balance, applyTable.getBalance());
        }
    }

    /**
     * Recursively climbs pid links and returns the highest user whose parent still has a non-null
     * agentLevel. Example: A's parent B has a level and B's parent C has none, so getAgent(A)
     * returns B. When the starting user's own parent has no level, the starting user is returned.
     * Each step needs the parent row to exist, because agentLevel is read from it without a null
     * check.
     */
    public UserInfoTable getAgent(UserInfoTable userInfoTable) {
        UserInfoTable pUser = userInfoRepository.getFirstById(userInfoTable.getPid());
        if (null == pUser.getAgentLevel()) {
            return userInfoTable;
        }
        return getAgent(pUser);
    }

    /**
     * Appends one credit ledger row, type 1 with balanceType 4, carrying the rebate comment. It
     * changes no balance, so callers must update and save the user's balance themselves.
     */
    public void balanceRecordAdd(Long agentId, Float amout) {
        AgentBalanceRecordTable balanceRecordTable = new AgentBalanceRecordTable();
        balanceRecordTable.setAgentId(agentId);
        balanceRecordTable.setType(Integer.valueOf(1));
        balanceRecordTable.setAmount(amout);
        balanceRecordTable.setBalanceType(Integer.valueOf(4));
        balanceRecordTable.setComment("Standard trade rebate");
        balanceRecordTable.setAddTime(new Date());
        this.agentBalanceRecordRepository.save(balanceRecordTable);
    }

    /**
     * Internal notice of a new application, sent to the addresses held in the config row rather
     * than to the customer. It uses a single template with no language choice.
     */
    private void sendActivityLimitedRequiteEmail(SysConfigTable sysConfigTable, CustomInfoTable customInfoTable, CustomActivityRequiteApplyTable applyTable) throws ServiceException {
        Map<String, String> map = new HashMap(10);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_EMAIL_V", customInfoTable.getEmail());
        map.put("V_FIRST_NAME_V", customInfoTable.getFirstName());
        map.put("V_LAST_NAME_V", customInfoTable.getLastName());
        map.put("V_ENGLISH_NAME_V", customInfoTable.getNameEn());
        map.put("V_C_ID_V", String.valueOf(customInfoTable.getCId()));
        map.put("V_PHONE_V", customInfoTable.getPhone());
        map.put("V_LOGIN_V", String.valueOf(applyTable.getLogin()));
        map.put("V_PLATFORM_V", applyTable.getPlatform());
        // %.2f needs a numeric deposit amount; a null value formats as the text "null" rather than
        // throwing.
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", applyTable.getDepositAmount()));

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("EXAMPLECO CUSTOM ACTIVITY LIMITED REQUITE");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_ACTIVITY_LIMITED_REQUITE);
        sysEmailSendEntity.setMap(map);
        sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_LIMITED_REQUITE");
        sysEmailSendEntity.setUsers(sysConfigTable.getValue());
        // Mail failures are printed and swallowed so the caller's transaction is never rolled back
        // by email errors; the same pattern closes every helper below.
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells the customer the approval succeeded, along with the required volume and the rebate.
     * The template language follows the customer's country.
     */
    private void sendActivityRequiteApproveEmail(CustomInfoTable customInfoTable, CustomActivityRequiteApplyTable applyTable, BigDecimal needVolume, BigDecimal customDeposit) throws ServiceException {
        Map<String, String> map = new HashMap(8);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        map.put("V_LOGIN_V", String.valueOf(applyTable.getLogin()));
        map.put("V_PLATFORM_V", applyTable.getPlatform());
        map.put("V_NEED_VOLUME_V", String.format("%.2f", Double.valueOf(needVolume.doubleValue())));
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", applyTable.getDepositAmount()));
        map.put("V_AMOUNT_V", String.format("%.2f", applyTable.getAmount()));
        map.put("V_REBATE_V", String.format("%.2f", Double.valueOf(customDeposit.doubleValue())));

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("EXAMPLECO CUSTOM ACTIVITY REQUITE APPROVE SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_REQUITE_APPROVE_SUCCESS);
        sysEmailSendEntity.setMap(map);

        // CountryUtil.isCN on the customer's country selects the _CN or _EN template. The other
        // customer-facing helpers use the same switch.
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_REQUITE_APPROVE_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_REQUITE_APPROVE_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by approve and cancel. type "1" yields the rejected wording and any other value
     * yields the cancelled wording, in the language matching the template.
     */
    private void sendActivityRequiteApproveRefuseEmail(CustomInfoTable customInfoTable, CustomActivityRequiteApplyTable applyTable, String type) throws ServiceException {
        Map<String, String> map = new HashMap(6);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        map.put("V_LOGIN_V", String.valueOf(applyTable.getLogin()));
        map.put("V_PLATFORM_V", applyTable.getPlatform());
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", applyTable.getDepositAmount()));

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("EXAMPLECO CUSTOM ACTIVITY REQUITE APPROVE FAIL");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_REQUITE_APPROVE_FAIL);
        sysEmailSendEntity.setMap(map);

        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            // The content placeholder is filled per language, so it is added after the map is
            // already attached to the send entity.
            map.put("V_CONTENT_V", "1".equals(type) ? "审核已拒绝" : "已取消");
            sysEmailSendEntity.setTemplateName("CUSTOM_REQUITE_APPROVE_FAIL_CN");
        } else {
            map.put("V_CONTENT_V", "1".equals(type) ? "rejected" : "cancelled");
            sysEmailSendEntity.setTemplateName("CUSTOM_REQUITE_APPROVE_FAIL_EN");
        }

        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Settlement success notice to the customer, showing the achieved volume, the target and the
     * 0.5% rebate.
     */
    private void sendActivityRequiteSuccessEmail(CustomInfoTable customInfoTable, CustomActivityRequiteApplyTable applyTable, BigDecimal volume, BigDecimal needVolume, BigDecimal customDeposit) throws ServiceException {
        Map<String, String> map = new HashMap(9);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        map.put("V_LOGIN_V", String.valueOf(applyTable.getLogin()));
        map.put("V_PLATFORM_V", applyTable.getPlatform());
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", applyTable.getDepositAmount()));
        map.put("V_AMOUNT_V", String.format("%.2f", applyTable.getAmount()));
        // BigDecimal figures go through doubleValue so %.2f can format them; values round to two
        // decimals for display only.
        map.put("V_VOLUME_V", String.format("%.2f", Double.valueOf(volume.doubleValue())));
        map.put("V_NEED_VOLUME_V", String.format("%.2f", Double.valueOf(needVolume.doubleValue())));
        map.put("V_REBATE_V", String.format("%.2f", Double.valueOf(customDeposit.doubleValue())));

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("EXAMPLECO CUSTOM ACTIVITY REQUITE SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_ACTIVITY_REQUITE_SUCCESS);
        sysEmailSendEntity.setMap(map);

        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_REQUITE_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_REQUITE_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deadline-missed notice to the customer, with the achieved and required volume but no rebate.
     */
    private void sendActivityRequiteFailEmail(CustomInfoTable customInfoTable, CustomActivityRequiteApplyTable applyTable, BigDecimal volume, BigDecimal needVolume) throws ServiceException {
        Map<String, String> map = new HashMap(8);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        map.put("V_LOGIN_V", String.valueOf(applyTable.getLogin()));
        map.put("V_PLATFORM_V", applyTable.getPlatform());
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", applyTable.getDepositAmount()));
        map.put("V_AMOUNT_V", String.format("%.2f", applyTable.getAmount()));
        map.put("V_VOLUME_V", String.format("%.2f", Double.valueOf(volume.doubleValue())));
        map.put("V_NEED_VOLUME_V", String.format("%.2f", Double.valueOf(needVolume.doubleValue())));

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("EXAMPLECO CUSTOM ACTIVITY REQUITE FAIL");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_ACTIVITY_REQUITE_FAIL);
        sysEmailSendEntity.setMap(map);

        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_REQUITE_FAIL_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_REQUITE_FAIL_EN");
        }

        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Settlement notice to the IB, covering the customer's details, the 1.5% rebate and any extra
     * rebate.
     */
    private void sendIbActivityRequiteSuccessEmail(String email, CustomInfoTable customInfoTable, CustomActivityRequiteApplyTable applyTable, BigDecimal volume, BigDecimal needVolume,
                                                   BigDecimal ibDeposit, BigDecimal extraIbDeposit) throws ServiceException {
        Map<String, String> map = new HashMap(15);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_EMAIL_V", customInfoTable.getEmail());
        map.put("V_FIRST_NAME_V", customInfoTable.getFirstName());
        map.put("V_LAST_NAME_V", customInfoTable.getLastName());
        map.put("V_ENGLISH_NAME_V", customInfoTable.getNameEn());
        map.put("V_PHONE_V", customInfoTable.getPhone());
        map.put("V_C_ID_V", String.valueOf(customInfoTable.getCId()));
        map.put("V_LOGIN_V", String.valueOf(applyTable.getLogin()));
        map.put("V_PLATFORM_V", applyTable.getPlatform());
        map.put("V_VOLUME_V", String.format("%.2f", Double.valueOf(volume.doubleValue())));
        map.put("V_NEED_VOLUME_V", String.format("%.2f", Double.valueOf(needVolume.doubleValue())));
        map.put("V_REBATE_V", String.format("%.2f", Double.valueOf(ibDeposit.doubleValue())));
        map.put("V_EXTRA_REBATE_V", String.format("%.2f", Double.valueOf(extraIbDeposit.doubleValue())));
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", applyTable.getDepositAmount()));
        map.put("V_AMOUNT_V", String.format("%.2f", applyTable.getAmount()));

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("EXAMPLECO IB CUSTOM ACTIVITY REQUITE SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.IB_CUSTOM_ACTIVITY_REQUITE_SUCCESS);
        sysEmailSendEntity.setMap(map);

        // Language here follows the country copied onto the application at creation, not the
        // customer's current record.
        if (CountryUtil.isCN(applyTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("IB_CUSTOM_ACTIVITY_REQUITE_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("IB_CUSTOM_ACTIVITY_REQUITE_SUCCESS_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());

        // The IB address passed in by the caller is set as recipient after the customer's address.
        sysEmailSendEntity.setUsers(email);
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deadline-missed notice to the IB, sent only for users with a negative roleId.
     */
    private void sendIbActivityRequiteFailEmail(String email, CustomInfoTable customInfoTable, CustomActivityRequiteApplyTable applyTable, BigDecimal volume, BigDecimal needVolume) throws ServiceException {
        Map<String, String> map = new HashMap(13);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_EMAIL_V", customInfoTable.getEmail());
        map.put("V_FIRST_NAME_V", customInfoTable.getFirstName());
        map.put("V_LAST_NAME_V", customInfoTable.getLastName());
        map.put("V_ENGLISH_NAME_V", customInfoTable.getNameEn());
        map.put("V_PHONE_V", customInfoTable.getPhone());
        map.put("V_C_ID_V", String.valueOf(customInfoTable.getCId()));
        map.put("V_LOGIN_V", String.valueOf(applyTable.getLogin()));
        map.put("V_PLATFORM_V", applyTable.getPlatform());
        map.put("V_VOLUME_V", String.format("%.2f", Double.valueOf(volume.doubleValue())));
        map.put("V_NEED_VOLUME_V", String.format("%.2f", Double.valueOf(needVolume.doubleValue())));
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", applyTable.getDepositAmount()));
        map.put("V_AMOUNT_V", String.format("%.2f", applyTable.getAmount()));

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("EXAMPLECO IB CUSTOM ACTIVITY REQUITE FAIL");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.IB_CUSTOM_ACTIVITY_REQUITE_FAIL);
        sysEmailSendEntity.setMap(map);

        if (CountryUtil.isCN(applyTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("IB_CUSTOM_ACTIVITY_REQUITE_FAIL_CN");
        } else {
            sysEmailSendEntity.setTemplateName("IB_CUSTOM_ACTIVITY_REQUITE_FAIL_EN");
        }

        sysEmailSendEntity.setUsers(email);
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing notice to the customer, comparing the withdrawal, the remaining balance and the
     * principal.
     */
    private void sendActivityRequiteEndEmail(CustomInfoTable customInfoTable, CustomActivityRequiteApplyTable applyTable, BigDecimal withdrawAmount, BigDecimal balance, BigDecimal principal) throws ServiceException {
        Map<String, String> map = new HashMap(7);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        map.put("V_LOGIN_V", String.valueOf(applyTable.getLogin()));
        map.put("V_PLATFORM_V", applyTable.getPlatform());
        map.put("V_WITHDRAW_AMOUNT_V", String.format("%.2f", Double.valueOf(withdrawAmount.doubleValue())));
        map.put("V_BALANCE_V", String.format("%.2f", Double.valueOf(balance.doubleValue())));
        map.put("V_PRINCIPAL_V", String.format("%.2f", Double.valueOf(principal.doubleValue())));

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("EXAMPLECO CUSTOM ACTIVITY REQUITE END");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_ACTIVITY_REQUITE_END);
        sysEmailSendEntity.setMap(map);

        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_REQUITE_END_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_REQUITE_END_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closing notice to the IB; it uses one template for all countries, unlike the customer
     * version.
     */
    private void sendIbActivityRequiteEndEmail(String email, CustomInfoTable customInfoTable, CustomActivityRequiteApplyTable applyTable, BigDecimal withdrawAmount, BigDecimal balance, BigDecimal principal) throws ServiceException {
        Map<String, String> map = new HashMap(12);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_EMAIL_V", customInfoTable.getEmail());
        map.put("V_FIRST_NAME_V", customInfoTable.getFirstName());
        map.put("V_LAST_NAME_V", customInfoTable.getLastName());
        map.put("V_ENGLISH_NAME_V", customInfoTable.getNameEn());
        map.put("V_PHONE_V", customInfoTable.getPhone());
        map.put("V_C_ID_V", String.valueOf(customInfoTable.getCId()));
        map.put("V_LOGIN_V", String.valueOf(applyTable.getLogin()));
        map.put("V_PLATFORM_V", applyTable.getPlatform());
        map.put("V_WITHDRAW_AMOUNT_V", String.format("%.2f", Double.valueOf(withdrawAmount.doubleValue())));
        map.put("V_BALANCE_V", String.format("%.2f", Double.valueOf(balance.doubleValue())));
        map.put("V_PRINCIPAL_V", String.format("%.2f", Double.valueOf(principal.doubleValue())));

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("EXAMPLECO CUSTOM ACTIVITY REQUITE END");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.IB_CUSTOM_ACTIVITY_REQUITE_END);
        sysEmailSendEntity.setMap(map);
        sysEmailSendEntity.setTemplateName("IB_CUSTOM_ACTIVITY_REQUITE_END");

        sysEmailSendEntity.setUsers(email);
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Payout notice to the upline agent returned by getAgent, reporting the 0.5% agent rebate
     * under V_REBATE_V.
     */
    private void sendAgentActivityRequiteSuccessEmail(String email, CustomInfoTable customInfoTable, CustomActivityRequiteApplyTable applyTable, BigDecimal volume, BigDecimal needVolume, BigDecimal agentDeposit) throws ServiceException {
        Map<String, String> map = new HashMap(15);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_EMAIL_V", customInfoTable.getEmail());
        map.put("V_FIRST_NAME_V", customInfoTable.getFirstName());
        map.put("V_LAST_NAME_V", customInfoTable.getLastName());
        map.put("V_ENGLISH_NAME_V", customInfoTable.getNameEn());
        map.put("V_PHONE_V", customInfoTable.getPhone());
        map.put("V_C_ID_V", String.valueOf(customInfoTable.getCId()));
        map.put("V_LOGIN_V", String.valueOf(applyTable.getLogin()));
        map.put("V_PLATFORM_V", applyTable.getPlatform());
        map.put("V_VOLUME_V", String.format("%.2f", Double.valueOf(volume.doubleValue())));
        map.put("V_NEED_VOLUME_V", String.format("%.2f", Double.valueOf(needVolume.doubleValue())));
        map.put("V_REBATE_V", String.format("%.2f", Double.valueOf(agentDeposit.doubleValue())));
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", applyTable.getDepositAmount()));
        map.put("V_AMOUNT_V", String.format("%.2f", applyTable.getAmount()));

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("EXAMPLECO AGENT CUSTOM ACTIVITY REQUITE SUCCESS");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.AGENT_CUSTOM_ACTIVITY_REQUITE_SUCCESS);
        sysEmailSendEntity.setMap(map);

        // Language follows the customer's country, not the agent's.
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("AGENT_CUSTOM_ACTIVITY_REQUITE_SUCCESS_CN");
        } else {
            sysEmailSendEntity.setTemplateName("AGENT_CUSTOM_ACTIVITY_REQUITE_SUCCESS_EN");
        }

        sysEmailSendEntity.setUsers(email);
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
