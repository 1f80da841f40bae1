/*
 * Runs a deposit reward campaign. A qualifying deposit message creates two linked reward rows for
 * a customer, scheduled or on-demand refreshes record the volume traded since the campaign began,
 * and completion pays the reward into the customer wallet. addUcoinReward writes rows of type 1
 * and type 2 from one shared entity, so both rows carry the same login, platform, principal,
 * amount and end date. getUcoinReward updates completeVolume and moves rows past their end date to
 * status 4. complete sets status 2, credits the customer and, for type 1, also the top agent.
 * endUcoinReward sets status 4 on every open row when the live balance drops below the stored
 * principal, and cancel sets status 3.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.AccountInfoMapper;
import com.crm.activity.dao.mapper.CustomActivityUcoinRewardMapper;
import com.crm.activity.dao.mapper.TradeHistoryMapper;
import com.crm.activity.dao.repository.AgentBalanceRecordRepository;
import com.crm.activity.dao.repository.CustomActivityUcoinRewardRepository;
import com.crm.activity.dao.repository.CustomInfoRepository;
import com.crm.activity.dao.repository.UserInfoRepository;
import com.crm.activity.service.CustomActivityUcoinRewardService;
import com.crm.activity.service.CustomLoginService;
import com.crm.activity.service.CustomWalletHistoryService;
import com.crm.activity.service.SysConfigService;
import com.crm.rely.backend.core.constant.CustomWalletSourceEnum;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.dto.activity.ucoin.CustomActivityUcoinDto;
import com.crm.rely.backend.core.dto.activity.ucoin.CustomActivityUcoinRewardDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityWithdrawNoticeEntity;
import com.crm.rely.backend.core.entity.custom.activity.ucoin.CustomActivityUcoinRewardAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.ucoin.CustomActivityUcoinRewardSearchEntity;
import com.crm.rely.backend.core.entity.custom.wallet.history.CustomWalletHistoryAddEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.pojo.table.AgentBalanceRecordTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityUcoinRewardTable;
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
 * Holds no mutable state of its own. All campaign state lives in rows reached through the injected
 * repositories and mappers, so the listeners and the service calls interact only through those
 * rows.
 */
@Service
public class CustomActivityUcoinRewardServiceImpl implements CustomActivityUcoinRewardService {

    private static final Logger log = LoggerFactory.getLogger(CustomActivityUcoinRewardServiceImpl.class);

    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private CustomActivityUcoinRewardRepository activityUcoinRewardRepository;
    @Autowired
    private CustomActivityUcoinRewardMapper activityUcoinRewardMapper;
    @Autowired
    private CustomInfoRepository customInfoRepository;
    @Autowired
    private EmailService emailService;
    @Autowired
    private CustomLoginService customLoginService;
    @Autowired
    private AccountInfoMapper accountInfoMapper;
    @Autowired
    private TradeHistoryMapper tradeHistoryMapper;
    @Autowired
    private UserInfoRepository userInfoRepository;
    @Autowired
    private CustomWalletHistoryService customWalletHistoryService;
    @Autowired
    private AgentBalanceRecordRepository agentBalanceRecordRepository;

    @Override
    public Boolean getInfo() throws ServiceException {
        // Returns true while today's formatted date sorts at or before the configured value,
        // meaning the activity is still open. A missing config row raises system_error instead of
        // returning false.
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITYU_UCOIN_REWARD");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        // This is a string comparison, so it orders dates correctly only when the config value has
        // the same format and width as DateUtil.formatDate output.
        if (DateUtil.formatDate(new Date()).compareTo(sysConfigTable.getValue()) <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Handles one queue message per call. Any exception thrown after the first save rolls back
     * both reward rows together.
     */
    @JmsListener(destination = "CUSTOM_ACTIVITY_UCOIN_REWARD")
    @Transactional(rollbackFor = Exception.class)
    public void addUcoinReward(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_UCOIN_REWARD,content:%s", content));
        // A null parse result is logged and the message is consumed with no retry.
        CustomActivityUcoinRewardAddEntity entity = JSON.parseObject(content, CustomActivityUcoinRewardAddEntity.class);
        if (entity == null) {
            log.error("CUSTOM_ACTIVITY_UCOIN_REWARD,entity is null");
            return;
        }

        // Only deposits of 100 or more qualify. A deposit of 99.99 falls through, and the message
        // is acknowledged with no effect.
        if (entity.getDepositAmount().compareTo(new BigDecimal(100)) >= 0) {
            CustomLoginTable customLoginTable = customLoginService.getByLogin(entity.getLogin());
            if (customLoginTable == null) {
                log.error("CUSTOM_ACTIVITY_UCOIN_REWARD,CustomLoginTable is null");
                return;
            }
            CustomInfoTable customInfoTable = customInfoRepository.getFirstById(customLoginTable.getCustomId());
            if (customInfoTable == null) {
                log.error("CUSTOM_ACTIVITY_UCOIN_REWARD, CustomInfoTable is null");
                return;
            }

            // Rows are created only when the customer has no status-1 row. A second qualifying
            // deposit during an open campaign therefore adds nothing.
            List<CustomActivityUcoinRewardTable> ucoinTableList = activityUcoinRewardRepository.getByCustomIdAndStatus(customLoginTable.getCustomId(), 1);
            if (ucoinTableList == null || ucoinTableList.size() == 0) {
                AccountInfoView view = accountInfoMapper.getAccountByLoginAndPlatform(customLoginTable.getLogin(), customLoginTable.getPlatform());
                if (view == null) {
                    log.error("CUSTOM_ACTIVITY_UCOIN_REWARD, AccountInfoView is null");
                    return;
                }
                // Every customer and account field is set on the shared entity before the first
                // copy, so both tables receive identical values for these fields.
                CustomActivityUcoinRewardTable table = new CustomActivityUcoinRewardTable();
                entity.setCustomId(customInfoTable.getId());
                entity.setCountry(customInfoTable.getCountry());
                entity.setAgentId(customLoginTable.getAgentId());
                entity.setCId(customLoginTable.getCId());
                entity.setCountryName(customInfoTable.getCountryName());
                entity.setCountryEnName(customInfoTable.getCountryEnName());
                entity.setPlatform(customLoginTable.getPlatform());
                entity.setName(CustomInfoUtil.getName(customInfoTable));
                entity.setStatus(1);
                entity.setWithdrawStatus(1);
                entity.setAddTime(new Date());
                // The stored balance is equity minus credit. Equity 1500 and credit 200 give 1300.
                // endUcoinReward later compares the live balance against this figure as the
                // principal.
                entity.setBalance(view.getEquity().subtract(new BigDecimal(view.getCredit().toString())));
                entity.setNeedAmount(BigDecimal.ZERO);
                entity.setCompleteVolume(BigDecimal.ZERO);
                // The end date is initTime from the message plus 60 through DateUtil.addDate.
                // getUcoinReward ends the row once today's formatted date reaches it.
                entity.setEndDate(DateUtil.addDate(entity.getInitTime(),60));
                // The type 1 target is 0.2% of the deposit and the reward is 1%. For example, a
                // deposit of 1000 gives needVolume 2 and amount 10.
                entity.setNeedVolume(entity.getDepositAmount().multiply(new BigDecimal("0.002")));
                entity.setAmount(entity.getDepositAmount().multiply(new BigDecimal("0.01")));
                // copyProperties copies same-named properties from entity to table at this moment.
                // It must run before needVolume is reassigned below, otherwise the type 1 row
                // would get the 0.3% target.
                BeanUtils.copyProperties(entity,table);
                table.setUcoinType(1);
                activityUcoinRewardRepository.save(table);

                // The second row reuses the entity with only needVolume changed to 0.3%. A deposit
                // of 1000 gives needVolume 3 with the same amount, 10, and the same principal.
                CustomActivityUcoinRewardTable tableb = new CustomActivityUcoinRewardTable();
                entity.setNeedVolume(entity.getDepositAmount().multiply(new BigDecimal("0.003")));
                BeanUtils.copyProperties(entity,tableb);
                tableb.setUcoinType(2);
                activityUcoinRewardRepository.save(tableb);

                // The email reads both saved tables, so it runs after both saves. Its own send
                // errors are swallowed and cannot roll back the rows.
                sendActivityRequiteApproveEmail(customInfoTable, table, tableb);
            }
        }
    }

    /**
     * Ends the customer's open campaign when a withdrawal notice shows the account dropped below
     * its starting principal.
     */
    @JmsListener(destination = "CUSTOM_ACTIVITY_UCOIN_REWARD_END")
    @Transactional(rollbackFor = Exception.class)
    public void endUcoinReward(String content) throws ServiceException {
        log.info(String.format("CUSTOM_ACTIVITY_UCOIN_REWARD_END,content:%s", content));
        CustomActivityWithdrawNoticeEntity entity = JSON.parseObject(content, CustomActivityWithdrawNoticeEntity.class);
        if (entity == null) {
            log.error("CUSTOM_ACTIVITY_UCOIN_REWARD_END,entity is null");
            return;
        }
        // Only the first open row is used for lookups. Rows created by addUcoinReward share login,
        // platform and balance, so either row would give the same answer.
        List<CustomActivityUcoinRewardTable> ucoinTableList = activityUcoinRewardRepository.getByCustomIdAndStatus(entity.getCustomId(), 1);
        if (ucoinTableList == null || ucoinTableList.size() == 0)
            return;

        CustomActivityUcoinRewardTable ucoinTable = ucoinTableList.get(0);
        // A missing customer or agent user ends processing silently and leaves the rows open. The
        // agent row serves here only as a guard.
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(ucoinTable.getCustomId());
        if (customInfoTable == null) {
            return;
        }

        UserInfoTable userTable = userInfoRepository.getFirstById(customInfoTable.getAgentId());
        if (userTable == null) {
            return;
        }

        AccountInfoView view = accountInfoMapper.getAccountByLoginAndPlatform(ucoinTable.getLogin(), ucoinTable.getPlatform());
        if (view == null) {
            return;
        }
        // Uses the same equity-minus-credit formula as the stored principal. Equity 1200 and
        // credit 200 give 1000, which against a principal of 1300 triggers the end.
        BigDecimal balance = view.getEquity().subtract(new BigDecimal(view.getCredit().toString()));
        log.info("balance:" + balance + ", principal:" + ucoinTable.getBalance());
        // Equality keeps the campaign open. Only a strictly lower balance ends it.
        if (balance.compareTo(ucoinTable.getBalance()) < 0) {
            if (ucoinTableList != null && ucoinTableList.size() >= 0) {
                CustomActivityUcoinRewardTable rewardTable = ucoinTableList.get(0);
                // Sets status 4 and end times on every open row of the customer, including the
                // type 2 row, so neither row can be completed afterwards.
                for (CustomActivityUcoinRewardTable table : ucoinTableList) {
                    table.setStatus(4);
                    table.setEndTime(new Date());
                    table.setModifyTime(new Date());
                    activityUcoinRewardRepository.save(table);
                }

                // The withdrawal amount in the email comes from the notice message, and balance
                // and principal come from the values just compared.
                sendActivityRequiteEndEmail(customInfoTable, rewardTable.getLogin(),
                        rewardTable.getPlatform(), entity.getAmount(), balance, rewardTable.getBalance());
            }
        }
    }

    @Override
    public List<CustomActivityUcoinDto> customSearcherList(CustomActivityUcoinRewardSearchEntity entity) throws ServiceException {
        entity.setPage(entity.getPage());
        List<CustomActivityUcoinRewardTable> lists = activityUcoinRewardMapper.pageList(entity);
        Map<String, CustomActivityUcoinDto> ucoinMap = new HashMap<String, CustomActivityUcoinDto>();
        for (CustomActivityUcoinRewardTable table : lists) {
            CustomActivityUcoinRewardDto dto = new CustomActivityUcoinRewardDto();
            BeanUtils.copyProperties(table, dto);
            CustomActivityUcoinDto ucoinDto = null;
            // The map is keyed by serial, and each row either starts a new summary or joins the
            // one already seen.
            if (ucoinMap.containsKey(dto.getSerial())) {
                ucoinDto = ucoinMap.get(dto.getSerial());
            } else {
                ucoinDto = new CustomActivityUcoinDto();
            }
            // Only rows with status 2 add to the summed amount. If both rows of a deposit of 1000
            // are completed, the total is 10 + 10 = 20.
            if (2 == dto.getStatus()) {
                ucoinDto.setAmount(ucoinDto.getAmount().add(dto.getAmount()));
            }
            // The deposit amount is overwritten by each row, so the last row of the group sets it.
            ucoinDto.setDepositAmount(dto.getDepositAmount());
            // The summary volume comes from the type 2 row only.
            if (2 == dto.getUcoinType()) {
                ucoinDto.setCompleteVolume(dto.getCompleteVolume());
            }
            // Once a summary holds status 1 it stays 1. A group whose rows have statuses 2 and 1
            // reports 1, in either order.
            ucoinDto.setStatus((1 != dto.getStatus() && 1 != ucoinDto.getStatus()) ? 2 : 1);
            List<CustomActivityUcoinRewardDto> ucoinList = ucoinDto.getUcoinList() == null ? new ArrayList<>() : ucoinDto.getUcoinList();
            ucoinList.add(dto);
            ucoinDto.setUcoinList(ucoinList);

            ucoinMap.put(dto.getSerial(), ucoinDto);
        }

        List<CustomActivityUcoinDto> ucoinDtos = new ArrayList<CustomActivityUcoinDto>();
        // The summaries come out in HashMap key order, not in page order.
        for (String serial : ucoinMap.keySet()) {
            ucoinDtos.add(ucoinMap.get(serial));
        }

        return ucoinDtos;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto getUcoinReward(Long customId) throws ServiceException {
        List<CustomActivityUcoinRewardTable> ucoinTableList = null;
        if (customId == null) {
            ucoinTableList = activityUcoinRewardRepository.getByStatus(1);
        } else {
            ucoinTableList = activityUcoinRewardRepository.getByCustomIdAndStatus(customId, 1);
        }
        // A missing customer or login throws, which rolls back every row already updated in this
        // call, including in the all-customers batch.
        for (CustomActivityUcoinRewardTable table : ucoinTableList) {
            CustomInfoTable customInfoTable = customInfoRepository.findFirstById(table.getCustomId());
            if (customInfoTable == null) {
                log.error("customInfoTable is null");
                throw ServiceException.exception("info_not_found");
            }
            CustomLoginTable customLoginTable = customLoginService.getByLogin(table.getLogin());
            if (customLoginTable == null) {
                log.error("customLoginTable is null");
                throw ServiceException.exception("info_not_found");
            }
            // Volume is summed from trade history on the row's login and platform since initTime.
            // Both rows of one campaign therefore get the same cumulative figure.
            Float volumeSum = tradeHistoryMapper.getVolumeSum(table.getLogin(), table.getInitTime(), table.getPlatform());
            if (volumeSum == null) {
                volumeSum = 0.0f;
            }
            BigDecimal volume;
            // Logins of type 8 report volume scaled by 100, so 250 becomes 2.5. Dividing by 100
            // always terminates, so divide without a scale cannot throw here.
            if (8L == customLoginTable.getType().longValue()) {
                // Float.toString is passed to BigDecimal so that 2.5f becomes exactly 2.5 rather
                // than the float's binary expansion.
                volume = new BigDecimal(volumeSum.toString()).divide(new BigDecimal("100"));
            } else {
                volume = new BigDecimal(volumeSum.toString());
            }

            table.setCompleteVolume(volume);
            // The comparison uses formatted date strings, so a row ends on the end date itself.
            // The volume is still saved in the same write.
            if (DateUtil.formatDate(new Date()).compareTo(DateUtil.formatDate(table.getEndDate())) >= 0) {
                table.setStatus(4);
                table.setEndTime(new Date());
            }
            activityUcoinRewardRepository.save(table);
        }
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto complete(Long id, Long customId) throws ServiceException {
        CustomActivityUcoinRewardTable table = activityUcoinRewardRepository.findFirstById(id);
        if (table == null || (customId != null && !customId.equals(table.getCustomId()))) {
            throw ServiceException.exception("info_not_found");
        } else if (1 != table.getStatus()) {
            return BaseResultDto.error("custom is complete");
        }

        // A type 1 row needs its own volume target. A type 2 row needs its target plus the type 1
        // target, because completeVolume counts all trading since initTime. A deposit of 1000
        // needs 2 lots for type 1 and 2 + 3 = 5 lots for type 2.
        if (1 == table.getUcoinType()) {
            if (table.getCompleteVolume().compareTo(table.getNeedVolume()) < 0) {
                return BaseResultDto.error("volume not completed, custom is not complete");
            }
        } else {
            // Looks up the type 1 row of the same serial to read its needVolume.
            CustomActivityUcoinRewardTable rewardTable = activityUcoinRewardRepository.getBySerialAndUcoinType(table.getSerial(), 1);
            if (table.getCompleteVolume().compareTo(table.getNeedVolume().add(rewardTable.getNeedVolume())) < 0) {
                return BaseResultDto.error("volume not completed, custom is not complete");
            }
        }
        
        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(table.getCustomId());
        if (customInfoTable == null) {
            log.error("customInfoTable is null");
            throw ServiceException.exception("info_not_found");
        }
    
        // A missing agent user is only logged. The customer is still paid, and only the agent
        // bonus below is skipped.
        UserInfoTable userTable = userInfoRepository.findFirstById(customInfoTable.getAgentId());
        if (userTable == null) {
            log.error("userTable is null");
        }
    
        // withdrawStatus is set to 2 together with status 2, so withdraw's check, which requires
        // withdrawStatus 1, rejects this row afterwards.
        table.setStatus(2);
        table.setWithdrawStatus(2);
        table.setEndTime(new Date());
        activityUcoinRewardRepository.save(table);
    
        BigDecimal amount = table.getAmount();
        // A null customer balance counts as zero, so the first reward of 10 sets the balance to
        // 10.
        customInfoTable.setBalance(null == customInfoTable.getBalance() ? amount : customInfoTable.getBalance().add(amount));
        customInfoRepository.save(customInfoTable);

        CustomWalletHistoryAddEntity walletHistory = new CustomWalletHistoryAddEntity();
        walletHistory.setSource(CustomWalletSourceEnum.CASHBACK);
        walletHistory.setCustomId(customInfoTable.getId());
        walletHistory.setCId(customInfoTable.getCId());
        walletHistory.setAmount(amount);
        walletHistory.setNote("Ucoin Deposit Activity");
        customWalletHistoryService.add(walletHistory);

        // Only type 1 completions pay the agent, at 0.5% of the deposit. A deposit of 1000 gives 5
        // to the agent found by getAgent.
        if (userTable != null && 1 == table.getUcoinType()) {
            BigDecimal agentDeposit = table.getDepositAmount().multiply(new BigDecimal("0.005"));
            UserInfoTable agent = this.getAgent(userTable);
            this.balanceRecordAdd(agent.getId(), agentDeposit.floatValue());
            // The agent balance is a Float. It is widened to BigDecimal for the addition and
            // narrowed back, so it keeps float precision.
            agent.setBalance((null == agent.getBalance() ? agentDeposit : new BigDecimal(agent.getBalance().floatValue()).add(agentDeposit)).floatValue());
            userInfoRepository.save(agent);

            sendIbActivityRequiteSuccessEmail(agent.getEmail(), customInfoTable, table, agentDeposit);
        }

        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto withdraw(Long id, Long customId) throws ServiceException {
        CustomActivityUcoinRewardTable table = activityUcoinRewardRepository.findFirstById(id);
        if (table == null || (customId != null && !customId.equals(table.getCustomId()))) {
            return BaseResultDto.error("info_not_found");
        } else if (2 != table.getStatus() || 1 != table.getWithdrawStatus()) {
            return BaseResultDto.error("custom is not withdraw");
        }

        CustomInfoTable customInfoTable = customInfoRepository.findFirstById(table.getCustomId());
        if (customInfoTable == null) {
            return BaseResultDto.error("info_not_found");
        }
        // The flag is saved before the credit, so a repeated call fails the status check instead
        // of paying twice.
        table.setWithdrawStatus(2);
        activityUcoinRewardRepository.save(table);

        BigDecimal amount = table.getAmount();
        customInfoTable.setBalance(null == customInfoTable.getBalance() ? amount : customInfoTable.getBalance().add(amount));
        customInfoRepository.save(customInfoTable);

        CustomWalletHistoryAddEntity walletHistory = new CustomWalletHistoryAddEntity();
        walletHistory.setSource(CustomWalletSourceEnum.CASHBACK);
        walletHistory.setCustomId(customInfoTable.getId());
        walletHistory.setCId(customInfoTable.getCId());
        walletHistory.setAmount(amount);
        walletHistory.setNote("Ucoin Deposit Activity");
        customWalletHistoryService.add(walletHistory);
        return BaseResultDto.success();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public BaseResultDto cancel(Long id, Long customId) throws ServiceException {
        CustomActivityUcoinRewardTable table = activityUcoinRewardRepository.findFirstById(id);
        if (table == null || (customId != null && !customId.equals(table.getCustomId()))) {
            return BaseResultDto.error("info_not_found");
        } else if (3 == table.getStatus() || 4 == table.getStatus()) {
            return BaseResultDto.error("custom is not cancel");
        } else if (2 == table.getStatus() && 1 != table.getWithdrawStatus()) {
            return BaseResultDto.error("custom is not cancel");
        }

        // Cancelling sets status 3 only. No wallet or agent credit is reversed here.
        table.setStatus(3);
        table.setEndTime(new Date());
        activityUcoinRewardRepository.save(table);

        return BaseResultDto.success();
    }

    @Override
    public ResultWithPagerDto<CustomActivityUcoinRewardDto> pageList(CustomActivityUcoinRewardSearchEntity entity) throws ServiceException {
        // The count is taken first so that PageDto can build the pager, and rows are fetched only
        // when the count is positive.
        Integer count = activityUcoinRewardMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            List<CustomActivityUcoinRewardTable> lists = activityUcoinRewardMapper.pageList(entity);
            if (lists != null && lists.size() > 0) {
                List<CustomActivityUcoinRewardDto> dtos = new ArrayList<CustomActivityUcoinRewardDto>(lists.size());
                for (CustomActivityUcoinRewardTable table : lists) {
                    CustomActivityUcoinRewardDto dto = new CustomActivityUcoinRewardDto();
                    BeanUtils.copyProperties(table, dto);
                    dtos.add(dto);
                }

                return ResultWithPagerDto.success(pageDto, dtos);
            } else {
                // A positive count with an empty page returns the pager with no rows.
                return ResultWithPagerDto.success(pageDto);
            }
        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void customUcoinRewardTask() throws ServiceException {
        getUcoinReward(null);
    }

    /**
     * Writes one agent ledger entry of type 1 and balanceType 4 for the given amount. It does not
     * change the agent's balance itself.
     */
    public void balanceRecordAdd(Long agentId, Float amout) {
        AgentBalanceRecordTable balanceRecordTable = new AgentBalanceRecordTable();
        balanceRecordTable.setAgentId(agentId);
        balanceRecordTable.setType(1);
        balanceRecordTable.setAmount(amout);
        balanceRecordTable.setBalanceType(4);
        balanceRecordTable.setComment("Ucoin Deposit Activity");
        balanceRecordTable.setAddTime(new Date());

        agentBalanceRecordRepository.save(balanceRecordTable);
    }

    /**
     * Walks up the pid chain while the parent exists and has a non-null agentLevel, and returns
     * the last user reached. For user U with parent P1 (level set) whose parent P2 has no level,
     * it returns P1.
     */
    public UserInfoTable getAgent(UserInfoTable userInfoTable) {

        UserInfoTable pUser = userInfoRepository.getFirstById(userInfoTable.getPid());
        if (pUser != null && null != pUser.getAgentLevel()) {
            return getAgent(pUser);
        }else{
            return userInfoTable;
        }
    }

    /**
     * Maps the deposit to a tier: under 500 gives 100, 500–999 gives 500, 1000–1999 gives 1000,
     * 2000–9999 gives 2000. The last branch is reached only at 10000 or more, so 750 gives 500 and
     * 25000 gives 10000.
     */
    public void getNeedAmount(CustomActivityUcoinRewardAddEntity entity) {
        if (entity.getDepositAmount().compareTo(new BigDecimal(500)) < 0) {
            entity.setNeedAmount(new BigDecimal(100));
        } else if (entity.getDepositAmount().compareTo(new BigDecimal(500)) >= 0 &&
                entity.getDepositAmount().compareTo(new BigDecimal(1000)) < 0) {
            entity.setNeedAmount(new BigDecimal(500));
        } else if (entity.getDepositAmount().compareTo(new BigDecimal(1000)) >= 0 &&
                entity.getDepositAmount().compareTo(new BigDecimal(2000)) < 0) {
            entity.setNeedAmount(new BigDecimal(1000));
        } else if (entity.getDepositAmount().compareTo(new BigDecimal(2000)) >= 0 &&
                entity.getDepositAmount().compareTo(new BigDecimal(10000)) < 0) {
            entity.setNeedAmount(new BigDecimal(2000));
        } else if (entity.getDepositAmount().compareTo(new BigDecimal(1000)) >= 0) {
            entity.setNeedAmount(new BigDecimal(10000));
        }
    }

    /**
     * Steps down through the tiers while the current tier is a key of rewardMap, and returns the
     * first tier not in the map. With keys 1000 and 500, a need of 1000 returns 100. With 100 also
     * in the map it returns null. The entity's needAmount is changed along the way.
     */
    public BigDecimal getAmount(Map<BigDecimal, Integer> rewardMap, CustomActivityUcoinRewardAddEntity entity) {
        // setScale(0) matters because BigDecimal map keys match only at equal scale: 500.00 does
        // not equal 500.
        if (rewardMap.containsKey(entity.getNeedAmount().setScale(0))) {
            if (entity.getNeedAmount().compareTo(new BigDecimal(100)) == 0) {
                return null;
            } else if (entity.getNeedAmount().compareTo(new BigDecimal(500)) == 0) {
                entity.setNeedAmount(new BigDecimal(100));
                return getAmount(rewardMap, entity);
            } else if (entity.getNeedAmount().compareTo(new BigDecimal(1000)) == 0) {
                entity.setNeedAmount(new BigDecimal(500));
                return getAmount(rewardMap, entity);
            } else if (entity.getNeedAmount().compareTo(new BigDecimal(2000)) == 0) {
                entity.setNeedAmount(new BigDecimal(1000));
                return getAmount(rewardMap, entity);
            } else if (entity.getNeedAmount().compareTo(new BigDecimal(10000)) == 0) {
                entity.setNeedAmount(new BigDecimal(2000));
                return getAmount(rewardMap, entity);
            }
            return null;
        } else {
            return entity.getNeedAmount();
        }

    }

    /**
     * Sets the type 1 target at 0.2% of the tier and the reward at 1%, so tier 2000 gives 4 and
     * 20. A needAmount outside the five tiers leaves the entity unchanged.
     */
    public void setVolume(CustomActivityUcoinRewardAddEntity entity) {
        if (entity.getNeedAmount().compareTo(new BigDecimal(100)) == 0) {
            // new BigDecimal(0.2) keeps the exact binary value of the double, which is slightly
            // above 0.2 rather than 0.2 itself.
            entity.setNeedVolume(new BigDecimal(0.2));
            entity.setAmount(new BigDecimal(1));
        } else if (entity.getNeedAmount().compareTo(new BigDecimal(500)) == 0) {
            entity.setNeedVolume(new BigDecimal(1));
            entity.setAmount(new BigDecimal(5));
        } else if (entity.getNeedAmount().compareTo(new BigDecimal(1000)) == 0) {
            entity.setNeedVolume(new BigDecimal(2));
            entity.setAmount(new BigDecimal(10));
        } else if (entity.getNeedAmount().compareTo(new BigDecimal(2000)) == 0) {
            entity.setNeedVolume(new BigDecimal(4));
            entity.setAmount(new BigDecimal(20));
        } else if (entity.getNeedAmount().compareTo(new BigDecimal(10000)) == 0) {
            entity.setNeedVolume(new BigDecimal(20));
            entity.setAmount(new BigDecimal(100));
        }
    }

    /**
     * Sets the type 2 target at 0.3% of the tier with the same rewards as setVolume, so tier 2000
     * gives 6 and 20.
     */
    public void setSecondVolume(CustomActivityUcoinRewardAddEntity entity) {
        if (entity.getNeedAmount().compareTo(new BigDecimal(100)) == 0) {
            // Built from doubles, so 0.3 and 1.5 carry the double's exact binary value, and 0.3
            // becomes slightly below 0.3.
            entity.setNeedVolume(new BigDecimal(0.3));
            entity.setAmount(new BigDecimal(1));
        } else if (entity.getNeedAmount().compareTo(new BigDecimal(500)) == 0) {
            entity.setNeedVolume(new BigDecimal(1.5));
            entity.setAmount(new BigDecimal(5));
        } else if (entity.getNeedAmount().compareTo(new BigDecimal(1000)) == 0) {
            entity.setNeedVolume(new BigDecimal(3));
            entity.setAmount(new BigDecimal(10));
        } else if (entity.getNeedAmount().compareTo(new BigDecimal(2000)) == 0) {
            entity.setNeedVolume(new BigDecimal(6));
            entity.setAmount(new BigDecimal(20));
        } else if (entity.getNeedAmount().compareTo(new BigDecimal(10000)) == 0) {
            entity.setNeedVolume(new BigDecimal(30));
            entity.setAmount(new BigDecimal(100));
        }
    }

    /**
     * Fills the approval template with both rows' targets and rewards, formatted to two decimals.
     * Customers whose country CountryUtil reports as CN get the CN template, and all others get
     * the EN template.
     */
    private void sendActivityRequiteApproveEmail(CustomInfoTable customInfoTable
            , CustomActivityUcoinRewardTable table, CustomActivityUcoinRewardTable tableb) throws ServiceException {
        Map<String, String> map = new HashMap<>(10);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        map.put("V_LOGIN_V", String.valueOf(table.getLogin()));
        map.put("V_PLATFORM_V", table.getPlatform());
        // The deposit is passed as a BigDecimal, which %.2f accepts directly, while the other
        // values go through doubleValue.
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", table.getDepositAmount()));
        map.put("V_NEED_VOLUME_V", String.format("%.2f", table.getNeedVolume().doubleValue()));
        map.put("V_AMOUNT_V", String.format("%.2f", table.getAmount().doubleValue()));
        map.put("V_NEED_VOLUME_B_V", String.format("%.2f", tableb.getNeedVolume().doubleValue()));
        map.put("V_AMOUNT_B_V", String.format("%.2f", tableb.getAmount().doubleValue()));

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CUSTOM ACTIVITY UCOIN");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_ACTIVITY_UCOIN);
        sysEmailSendEntity.setMap(map);
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_UCOIN_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_UCOIN_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        // Send errors are printed and swallowed, so a failed email never rolls back the caller's
        // transaction.
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the end of the campaign to the customer with the withdrawal amount, the live balance
     * and the principal, each formatted to two decimals.
     */
    private void sendActivityRequiteEndEmail(CustomInfoTable customInfoTable, Long login, String platform, BigDecimal withdrawAmount, BigDecimal balance, BigDecimal principal) throws ServiceException {
        Map<String, String> map = new HashMap<>(7);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_NAME_V", CustomInfoUtil.getName(customInfoTable));
        map.put("V_LOGIN_V", String.valueOf(login));
        map.put("V_PLATFORM_V", platform);
        map.put("V_WITHDRAW_AMOUNT_V", String.format("%.2f", withdrawAmount.doubleValue()));
        map.put("V_BALANCE_V", String.format("%.2f", balance.doubleValue()));
        map.put("V_PRINCIPAL_V", String.format("%.2f", principal.doubleValue()));

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG CUSTOM ACTIVITY UCOIN END");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.CUSTOM_ACTIVITY_UCOIN_END);
        sysEmailSendEntity.setMap(map);
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_UCOIN_END_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_UCOIN_END_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the agent notification from the customer's contact details and the completed row's
     * volumes. The template language follows the country stored on the reward row rather than the
     * customer record.
     */
    private void sendIbActivityRequiteSuccessEmail(String email, CustomInfoTable customInfoTable
            , CustomActivityUcoinRewardTable rewardTable, BigDecimal agentDeposit) throws ServiceException {
        Map<String, String> map = new HashMap<>(14);
        map.put("V_DATE_TIME_V", DateUtil.formatTime(new Date()));
        map.put("V_EMAIL_V", customInfoTable.getEmail());
        map.put("V_FIRST_NAME_V", customInfoTable.getFirstName());
        map.put("V_LAST_NAME_V", customInfoTable.getLastName());
        map.put("V_ENGLISH_NAME_V", customInfoTable.getNameEn());
        map.put("V_PHONE_V", customInfoTable.getPhone());
        map.put("V_C_ID_V", String.valueOf(customInfoTable.getCId()));
        map.put("V_LOGIN_V", String.valueOf(rewardTable.getLogin()));
        map.put("V_PLATFORM_V", rewardTable.getPlatform());
        map.put("V_DEPOSIT_AMOUNT_V", String.format("%.2f", rewardTable.getDepositAmount()));
        map.put("V_NEED_VOLUME_V", String.format("%.2f", rewardTable.getNeedVolume().doubleValue()));
        map.put("V_VOLUME_V", String.format("%.2f", rewardTable.getCompleteVolume().doubleValue()));
        // The amount shown is the agent bonus, not the customer's reward.
        map.put("V_AMOUNT_V", String.format("%.2f", agentDeposit.doubleValue()));

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        sysEmailSendEntity.setSubject("CWG IB CUSTOM ACTIVITY UCOIN");
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.IB_CUSTOM_ACTIVITY_UCOIN);
        sysEmailSendEntity.setMap(map);
        if (CountryUtil.isCN(rewardTable.getCountry())) {
            sysEmailSendEntity.setTemplateName("IB_CUSTOM_ACTIVITY_UCOIN_CN");
        } else {
            sysEmailSendEntity.setTemplateName("IB_CUSTOM_ACTIVITY_UCOIN_EN");
        }
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        sysEmailSendEntity.setUsers(email);
        try {
            emailService.sendEmail(sysEmailSendEntity);
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }
}
