/*
 * Runs a deposit bonus activity. Each qualifying deposit adds a configured percentage of its
 * amount as credit, capped by a configured maximum, and each withdrawal records a proportional
 * credit deduction. Deposit messages arrive in depositGiveAmount, which resolves the login and
 * customer details and passes them to save. Withdrawal messages arrive in callbackCredit, which
 * passes them to customWithdraw. Both paths read their rules from the JSON system config parsed by
 * getActivityConfig. The per-customer row is shared state: save grows its creditTotalAmount toward
 * the cap, while cancelActivity and the scheduled automaticActivityEnd move its status away from
 * 1, after which customWithdraw ignores it.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.AccountInfoMapper;
import com.crm.activity.dao.mapper.CustomActivityTwoPercentGiveMapper;
import com.crm.activity.dao.repository.CustomActivityTwoPercentGiveRepository;
import com.crm.activity.service.CustomActivityTwoPercentGiveAgentService;
import com.crm.activity.service.CustomActivityTwoPercentGiveAmountService;
import com.crm.activity.service.CustomActivityTwoPercentGiveRecordService;
import com.crm.activity.service.CustomActivityTwoPercentGiveService;
import com.crm.activity.service.CustomInfoService;
import com.crm.activity.service.CustomLoginService;
import com.crm.activity.service.SysConfigService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.two.percent.give.CustomActivityTwoPercentGiveDto;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveMqAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveWithdrawEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.amount.CustomActivityTwoPercentGiveAmountAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityTwoPercentGiveTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.view.AccountAmountView;
import com.crm.rely.backend.core.pojo.view.AccountInfoView;
import com.crm.rely.backend.core.pojo.view.CustomActivityTwoPercentGiveView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.CustomInfoUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomActivityTwoPercentGiveServiceImpl implements CustomActivityTwoPercentGiveService {

    private static final Logger log = Logger.getLogger(CustomActivityTwoPercentGiveServiceImpl.class);

    @Autowired
    private CustomActivityTwoPercentGiveRepository customActivityPercentageGiveRepository;

    @Autowired
    private CustomActivityTwoPercentGiveMapper customActivityPercentageGiveMapper;

    @Autowired
    private CustomActivityTwoPercentGiveRecordService customActivityTwoPercentGiveRecordService;

    @Autowired
    private CustomActivityTwoPercentGiveAgentService customActivityTwoPercentGiveAgentService;

    @Autowired
    private SysConfigService sysConfigService;

    @Autowired
    private AccountInfoMapper accountInfoMapper;

    @Autowired
    private CustomActivityTwoPercentGiveAmountService customActivityTwoPercentGiveAmountService;

    @Autowired
    private CustomLoginService customLoginService;

    @Autowired
    private CustomInfoService customInfoService;

    /**
     * Grants the bonus for one deposit. The guards run in this order: another active activity,
     * login type, application window, agent stamp, cap already reached, account found. Each failed
     * guard logs the entity and returns without writing, so a rejected deposit never throws from
     * these checks.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(CustomActivityTwoPercentGiveAddEntity entity) throws ServiceException {
        boolean verifyOtherActivity = this.verifyOtherActivity(entity.getCustomId());
        if (verifyOtherActivity) {
            String error = String.format("save info:%s(other activity)", JSON.toJSONString(entity));
            log.info(error);
            return;
        }

        CustomActivityTwoPercentGiveConfigEntity configEntity = this.getActivityConfig();
        // Arrays.asList compares with equals, so the entity's login type must match an element of
        // the configured array by value.
        if (!Arrays.asList(configEntity.getLoginTypes()).contains(entity.getLoginType())) {
            String error = String.format("save info:%s(login type error),customActivityTwoPercentGiveConfig:%s", JSON.toJSONString(entity), JSON.toJSONString(configEntity));
            log.info(error);
            return;
        }

        Date time = new Date();
        // The window includes both ends: only times strictly before the start or after the end
        // return, so a deposit exactly at either bound passes.
        if (time.getTime() < configEntity.getApplicationStartTime().getTime() || time.getTime() > configEntity.getApplicationEndTime().getTime()) {
            log.info(String.format("customActivityTwoPercentGiveConfig：%s,info:%s", JSON.toJSONString(configEntity), JSON.toJSONString(entity)));
            return;
        }

        // A null second argument is passed to the agent check, and a false result rejects the
        // deposit.
        boolean verifyAgent = this.customActivityTwoPercentGiveAgentService.verifyStamp(entity.getAgentId(), null);
        if (!verifyAgent) {
            log.info(String.format("verifyStamp fail,info:%s", JSON.toJSONString(entity)));
            return;
        }
        // The lookup takes the first row for the customer. A missing row means this is the
        // customer's first qualifying deposit, so a new row is built here but not saved until
        // later.
        CustomActivityTwoPercentGiveTable table = this.customActivityPercentageGiveRepository.findFirstByCustomId(entity.getCustomId());
        if (table == null) {
            table = new CustomActivityTwoPercentGiveTable();
            table.setCustomId(entity.getCustomId());
            table.setCId(entity.getCId());
            // New rows start at status 1, the only status that customWithdraw, cancelActivity and
            // the scheduled end act on. They copy the activity period from the config as it stands
            // at the customer's first deposit.
            table.setActivityStatus(1);
            table.setActivityEndTime(configEntity.getActivityEndTime());
            table.setActivityStartTime(configEntity.getActivityStartTime());
            table.setAgentId(entity.getAgentId());
            table.setCountry(entity.getCountry());
            table.setCountryName(entity.getCountryName());
            table.setCountryEnName(entity.getCountryEnName());
            table.setName(entity.getName());
            table.setRevokeStatus(0);
            table.setCreditTotalAmount(BigDecimal.ZERO);
            table.setAddTime(new Date());
        } else if (table.getCreditTotalAmount().compareTo(configEntity.getMaxGiveAmount()) >= 0) {
            log.info(String.format("save info:%s(customActivityTwoPercentGiveTable.getCreditTotalAmount().compareTo(customActivityTwoPercentGiveConfigEntity.getMaxGiveAmount()>=0)", JSON.toJSONString(entity)));
            return;
        }
        // For a new row the total is zero, so this returns only when the configured maximum is
        // zero or below.
        if (table.getCreditTotalAmount().compareTo(configEntity.getMaxGiveAmount()) >= 0) {
            log.info(String.format("customActivityTwoPercentGiveTable info:%s，customActivityTwoPercentGiveConfig：%s,info:%s", JSON.toJSONString(table), JSON.toJSONString(configEntity), JSON.toJSONString(entity)));
            return;
        }

        // Without an account for this login and platform nothing is saved, including a newly built
        // row.
        AccountAmountView accountAmountView = accountInfoMapper.getAccountAmountByLoginAndPlatform(entity.getLogin(), entity.getPlatform());
        if (accountAmountView == null) {
            log.info(String.format("save info:%s(account not found)", JSON.toJSONString(entity)));
            return;
        }
        // The initial credit is set once, on the first deposit that reaches this point, and kept
        // on later ones; a null credit counts as zero. Converting through toString keeps the
        // printed decimal value rather than the float's binary expansion.
        if (table.getCreditInitialAmount() == null) {
            if (accountAmountView.getCredit() == null) {
                table.setCreditInitialAmount(BigDecimal.ZERO);
            } else {
                table.setCreditInitialAmount(new BigDecimal(accountAmountView.getCredit().toString()));
            }
        }
        // creditAmount is the account's credit before this grant, and it goes to the record
        // service alongside the grant.
        BigDecimal creditAmount = accountAmountView.getCredit() == null ? BigDecimal.ZERO : new BigDecimal(accountAmountView.getCredit().toString());
        // The comparison is done in float. When the existing credit already exceeds the maximum,
        // the row's total is pinned to the maximum and saved, so the cap test stops later
        // deposits, and no record is written. For example, with a maximum of 500 and a credit of
        // 600, the total becomes 500.
        if (accountAmountView.getCredit() != null && accountAmountView.getCredit() > configEntity.getMaxGiveAmount().floatValue()) {
            log.info(String.format("save info:%s(accountAmountView.getCredit() > customActivityTwoPercentGiveConfigEntity.getMaxGiveAmount()，accountAmountView ：%s", JSON.toJSONString(entity), JSON.toJSONString(accountAmountView)));
            table.setCreditTotalAmount(configEntity.getMaxGiveAmount());
            this.customActivityPercentageGiveRepository.save(table);
            return;
        }

        // Computes the grant and updates the row's total in place.
        BigDecimal amountGive = this.getAmountGiveAndSetCreditAmount(entity, accountAmountView, configEntity, table);

        // The row is saved first, so the table.getId() passed to the record service refers to the
        // stored row, including a row created by this call.
        this.customActivityPercentageGiveRepository.save(table);
        this.customActivityTwoPercentGiveRecordService.save(entity, table.getId(), amountGive, creditAmount);
    }

    /**
     * A zero or null count returns an empty page without running the page query. A positive count
     * with no rows returns an empty page too.
     */
    @Override
    public ResultWithPagerDto<CustomActivityTwoPercentGiveDto> pageList(CustomActivityTwoPercentGiveSearchEntity entity) throws ServiceException {
        Integer count = this.customActivityPercentageGiveMapper.countList(entity);
        // The pager is built from the total count before any rows are fetched, so it is filled
        // even when an empty list is returned.
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        List<CustomActivityTwoPercentGiveView> views = this.customActivityPercentageGiveMapper.pageList(entity);
        if (views == null || views.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<CustomActivityTwoPercentGiveDto> customActivityPercentageGiveDtos = new ArrayList<>(views.size());
        for (CustomActivityTwoPercentGiveView view : views) {
            CustomActivityTwoPercentGiveDto dto = new CustomActivityTwoPercentGiveDto();
            // copyProperties copies the properties whose names and types match, so view fields
            // without a dto counterpart are dropped.
            BeanUtils.copyProperties(view, dto);
            customActivityPercentageGiveDtos.add(dto);
        }
        return ResultWithPagerDto.success(pageDto, customActivityPercentageGiveDtos);
    }

    /**
     * Returns the row copied into a dto. A missing id throws info_not_found rather than returning
     * null.
     */
    @Override
    public CustomActivityTwoPercentGiveDto searchSingle(Long id) throws ServiceException {
        CustomActivityTwoPercentGiveTable table = this.customActivityPercentageGiveRepository.getFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(table);
    }

    /**
     * Only a row at status 1 may be cancelled, and any other status throws not_permit. The row
     * moves to status 3, then the record service cancels the activity's records by id within the
     * same transaction.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancelActivity(Long id) throws ServiceException {
        CustomActivityTwoPercentGiveTable table = this.customActivityPercentageGiveRepository.findFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        if (!table.getActivityStatus().equals(1)) {
            throw ServiceException.exception("not_permit");
        }
        table.setActivityStatus(3);
        this.customActivityPercentageGiveRepository.save(table);

        this.customActivityTwoPercentGiveRecordService.cancelActivity(id);
    }

    /**
     * Unlike searchSingle, a missing customer returns null rather than throwing, so callers must
     * handle null.
     */
    @Override
    public CustomActivityTwoPercentGiveTable getInfo(Long customId) throws ServiceException {
        CustomActivityTwoPercentGiveTable table = this.customActivityPercentageGiveRepository.getFirstByCustomId(customId);
        if (table != null) {
            return table;
        }
        return null;
    }

    /**
     * Deletes the rows found for the given ids. Ids with no row are skipped, and info_not_found is
     * thrown only when none match.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(CustomActivityTwoPercentGiveDeleteEntity entity) throws ServiceException {

        List<CustomActivityTwoPercentGiveTable> customActivityApplyTables = this.customActivityPercentageGiveRepository.findAllByIdIn(entity.getIds());
        if (customActivityApplyTables == null || customActivityApplyTables.size() <= 0) {
            throw ServiceException.exception("info_not_found");
        }

        this.customActivityPercentageGiveRepository.delete(customActivityApplyTables);
    }

    /**
     * Records a credit deduction when a customer withdraws from a login that took part in the
     * activity. Every failed precondition returns silently without writing.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void customWithdraw(CustomActivityTwoPercentGiveWithdrawEntity entity) throws ServiceException {

        //不在活动用户列表，不做后续逻辑
        CustomActivityTwoPercentGiveTable table = this.customActivityPercentageGiveRepository.getFirstByCustomId(entity.getCustomId());
        if (table == null || !table.getActivityStatus().equals(1)) {
            return;
        }

        // A login with no grant record under this activity row is skipped.
        boolean isExistLogin = this.customActivityTwoPercentGiveRecordService.getByActivityIdAndLogin(table.getId(), entity.getLogin());
        if (!isExistLogin) {
            return;
        }

        AccountInfoView account = this.accountInfoMapper.getAccountByLoginAndPlatform(entity.getLogin(), entity.getPlatform());
        if (account == null) {
            return;
        }

        CustomActivityTwoPercentGiveAmountAddEntity customActivityTwoPercentGiveAmountAddEntity = new CustomActivityTwoPercentGiveAmountAddEntity();
        customActivityTwoPercentGiveAmountAddEntity.setActivityId(table.getId());
        customActivityTwoPercentGiveAmountAddEntity.setCustomId(table.getCustomId());

        // The deduction is the withdrawal's share of amount plus account balance, cut to 5
        // decimals rounding down, times the account credit, then set to 4 decimals rounding up.
        // For example, amount 100, balance 900 and credit 200 give 100/1000 = 0.10000, times 200 =
        // 20.0000. If amount plus balance is zero, divide throws ArithmeticException and the
        // transaction rolls back.
        BigDecimal credit = entity.getAmount().divide(entity.getAmount().add(new BigDecimal(account.getBalance().toString())), 5, BigDecimal.ROUND_DOWN).multiply(new BigDecimal(account.getCredit().toString())).setScale(4, BigDecimal.ROUND_UP);
        // The credit is stored negated and the balance set to zero, so the entry carries only a
        // credit decrease.
        customActivityTwoPercentGiveAmountAddEntity.setCredit(credit.negate());
        customActivityTwoPercentGiveAmountAddEntity.setBalance(BigDecimal.ZERO);
        customActivityTwoPercentGiveAmountAddEntity.setCurrency(account.getCurrency());
        customActivityTwoPercentGiveAmountAddEntity.setLogin(entity.getLogin());
        customActivityTwoPercentGiveAmountAddEntity.setPlatform(entity.getPlatform());
        customActivityTwoPercentGiveAmountAddEntity.setName(table.getName());
        customActivityTwoPercentGiveAmountAddEntity.setCId(table.getCId());
        customActivityTwoPercentGiveAmountAddEntity.setAgentId(table.getAgentId());

        this.customActivityTwoPercentGiveAmountService.save(customActivityTwoPercentGiveAmountAddEntity);
    }

    /**
     * Parses the activity rules as JSON from the system config row with this code. A missing row,
     * unparsable JSON, a null result, or a null time or percentage field all end in system_error.
     * The check inside the try throws an exception that the catch also takes, logs, and replaces
     * with a new system_error.
     */
    @Override
    public CustomActivityTwoPercentGiveConfigEntity getActivityConfig() throws ServiceException {
        SysConfigTable sysConfigTable = this.sysConfigService.getByCode("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_CONFIG_TYPE");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        try {
            CustomActivityTwoPercentGiveConfigEntity entity = JSON.parseObject(sysConfigTable.getValue(), CustomActivityTwoPercentGiveConfigEntity.class);
            if (entity == null || entity.getApplicationStartTime() == null || entity.getApplicationEndTime() == null || entity.getActivityStartTime() == null || entity.getActivityEndTime() == null
                    || entity.getGiveAmountPercentage() == null) {
                throw ServiceException.exception("system_error");
            }
            return entity;
        } catch (Exception e) {
            String error = String.format("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_CONFIG_TYPE value is null");
            log.error(error);
            throw ServiceException.exception("system_error");
        }
    }

    @Override
    public boolean verifyOtherActivity(Long customId) throws ServiceException {
        //客户在其他活动是否存在，是则不符合条件，否则存在条件
        Integer countActivityByNotCode = this.customInfoService.countActivityActiveByNotCode(customId, "custom_activity_two_percent_give");

        // A null count from the customer service is treated as no other activity.
        if (countActivityByNotCode != null && countActivityByNotCode > 0) {
            return true;
        }

        return false;
    }

    /**
     * fixedDelay starts each run two minutes after the previous run finishes. Rows still at status
     * 1 whose activity end time has passed move to status 2 and are saved together. Their ids then
     * go to the record service with the flag true, all in one transaction.
     */
    @Scheduled(fixedDelay = 2 * 60 * 1000)
    @Transactional(rollbackFor = Exception.class)
    public void automaticActivityEnd() throws ServiceException {
        List<CustomActivityTwoPercentGiveTable> tables = this.customActivityPercentageGiveRepository.findAllByActivityEndTimeLessThanEqualAndActivityStatus(new Date(), 1);
        if (tables != null && tables.size() > 0) {
            List<Long> activityIds = new ArrayList<>(tables.size());
            for (CustomActivityTwoPercentGiveTable table : tables) {
                table.setActivityStatus(2);
                activityIds.add(table.getId());
            }
            this.customActivityPercentageGiveRepository.save(tables);
            this.customActivityTwoPercentGiveRecordService.cancelActivity(activityIds, true);
        }
    }

    /**
     * Handles withdrawal messages whose body is JSON of the withdraw entity; a null parse result
     * is logged and dropped. customWithdraw is called on this, which bypasses the Spring proxy, so
     * it runs in this method's transaction.
     */
    @JmsListener(destination = "CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_WITHDRAW")
    @Transactional(rollbackFor = Exception.class)
    public void callbackCredit(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_WITHDRAW,content:%s", content));
        CustomActivityTwoPercentGiveWithdrawEntity callbackEntity = JSON.parseObject(content, CustomActivityTwoPercentGiveWithdrawEntity.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_WITHDRAW,callbackEntity is null");
            return;
        }

        this.customWithdraw(callbackEntity);
    }

    /**
     * Handles deposit messages by resolving the login to its customer and customer info and
     * building the add entity from them with the message's amount. A missing login or missing
     * customer info is logged and dropped.
     */
    @JmsListener(destination = "CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_DEPOSIT")
    @Transactional(rollbackFor = Exception.class)
    public void depositGiveAmount(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_DEPOSIT,content:%s", content));
        CustomActivityTwoPercentGiveMqAddEntity entity = JSON.parseObject(content, CustomActivityTwoPercentGiveMqAddEntity.class);
        if (entity == null) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_DEPOSIT,entity is null");
            return;
        }
        CustomLoginTable customLoginTable = this.customLoginService.getByLogin(entity.getLogin());
        if (customLoginTable == null) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_DEPOSIT,CustomLoginTable is null");
            return;
        }

        CustomInfoTable customInfoTable = this.customInfoService.getFirstByCustomId(customLoginTable.getCustomId());
        if (customInfoTable == null) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_DEPOSIT,CustomInfoTable is null");
            return;
        }
        CustomActivityTwoPercentGiveAddEntity customActivityTwoPercentGiveAddEntity = new CustomActivityTwoPercentGiveAddEntity();
        customActivityTwoPercentGiveAddEntity.setCustomId(customLoginTable.getCustomId());
        customActivityTwoPercentGiveAddEntity.setAmount(entity.getAmount());
        customActivityTwoPercentGiveAddEntity.setCountry(customInfoTable.getCountry());
        customActivityTwoPercentGiveAddEntity.setAgentId(customLoginTable.getAgentId());
        customActivityTwoPercentGiveAddEntity.setCId(customLoginTable.getCId());
        customActivityTwoPercentGiveAddEntity.setCountryName(customInfoTable.getCountryName());
        customActivityTwoPercentGiveAddEntity.setCountryEnName(customInfoTable.getCountryEnName());
        customActivityTwoPercentGiveAddEntity.setCurrency(customLoginTable.getCurrency());
        // A null login type becomes 0, which passes save's check only if 0 is among the configured
        // login types.
        customActivityTwoPercentGiveAddEntity.setLoginType(customLoginTable.getType() == null ? 0 : customLoginTable.getType().intValue());
        customActivityTwoPercentGiveAddEntity.setPlatform(customLoginTable.getPlatform());
        customActivityTwoPercentGiveAddEntity.setName(CustomInfoUtil.getName(customInfoTable));
        customActivityTwoPercentGiveAddEntity.setLogin(customLoginTable.getLogin());

        // Self-invocation bypasses the Spring proxy, so save runs in this method's transaction
        // instead of opening its own.
        this.save(customActivityTwoPercentGiveAddEntity);
    }

    /**
     * copyProperties matches properties by name and type, so table fields without a dto
     * counterpart are left out.
     */
    private CustomActivityTwoPercentGiveDto transform(CustomActivityTwoPercentGiveTable table) {
        CustomActivityTwoPercentGiveDto dto = new CustomActivityTwoPercentGiveDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    /**
     * Returns the grant for one deposit and writes the row's new total as a side effect. The grant
     * starts as the deposit amount times the configured percentage; with a maximum of 500 and a
     * percentage of 0.02, a 10000 deposit starts at 200.
     */
    private BigDecimal getAmountGiveAndSetCreditAmount( CustomActivityTwoPercentGiveAddEntity entity, AccountAmountView accountAmountView, CustomActivityTwoPercentGiveConfigEntity configEntity, CustomActivityTwoPercentGiveTable table) {
        BigDecimal amountGive = entity.getAmount().multiply(configEntity.getGiveAmountPercentage());
        BigDecimal credit = accountAmountView.getCredit() == null ? BigDecimal.ZERO : new BigDecimal(accountAmountView.getCredit().toString());
        // When account credit plus grant exceeds the maximum, the grant shrinks to the room left
        // by the credit, then to the room left by the row's total, and the total is set to the
        // maximum. For example, credit 400 makes 600, which is over 500, so the grant becomes 100;
        // with a prior total of 0, the total still jumps to 500.
        if (amountGive.add(credit).compareTo(configEntity.getMaxGiveAmount()) > 0) {
            amountGive = configEntity.getMaxGiveAmount().subtract(credit);
            if (table.getCreditTotalAmount().add(amountGive).compareTo(configEntity.getMaxGiveAmount()) > 0) {
                amountGive = configEntity.getMaxGiveAmount().subtract(table.getCreditTotalAmount());
            }
            table.setCreditTotalAmount(configEntity.getMaxGiveAmount());
        } else if (table.getCreditTotalAmount().add(amountGive).compareTo(configEntity.getMaxGiveAmount()) > 0) {
            amountGive = configEntity.getMaxGiveAmount().subtract(table.getCreditTotalAmount());
            table.setCreditTotalAmount(configEntity.getMaxGiveAmount());
        } else {
            table.setCreditTotalAmount(table.getCreditTotalAmount().add(amountGive));
        }
        return amountGive;
    }
}
