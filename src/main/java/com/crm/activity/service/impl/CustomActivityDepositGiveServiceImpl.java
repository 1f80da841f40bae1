/*
 * Runs a deposit-bonus activity over account logins. Deposit messages become an add entity passed
 * to save, which keeps one active row (status 1) per customer and login, adds each deposit to the
 * row's running total, and records a credit bonus worked out from a country-based config.
 * Withdrawal messages go through customWithdraw, which compares the balance against the stored
 * baseline plus deposits and books a negative credit adjustment when funds have left; once credit
 * reaches zero, the row is closed with status 2. Cancelling by id or by message sets status 3,
 * calls the record service's cancel for the row, and puts back the leverage saved when the row was
 * created. The row's initAmount, totalAmount and old/new leverage fields are the state that save
 * writes and the withdraw and cancel paths read.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.AccountInfoMapper;
import com.crm.activity.dao.mapper.CustomActivityDepositGiveMapper;
import com.crm.activity.dao.mapper.MTMapper;
import com.crm.activity.dao.repository.CustomActivityDepositGiveRepository;
import com.crm.activity.service.CustomActivityDepositGiveAmountService;
import com.crm.activity.service.CustomActivityDepositGiveRecordService;
import com.crm.activity.service.CustomActivityDepositGiveService;
import com.crm.activity.service.CustomInfoService;
import com.crm.activity.service.CustomLoginService;
import com.crm.activity.service.SysConfigService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.CustomActivityDepositGiveDto;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveCancelEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveMqAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveWithdrawEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.amount.CustomActivityDepositGiveAmountAddEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginLeverageEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositGiveTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.view.AccountAmountView;
import com.crm.rely.backend.core.pojo.view.AccountInfoView;
import com.crm.rely.backend.core.pojo.view.CustomGiveActivityDepositView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.CustomInfoUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean whose three listener methods let deposit, withdraw and cancel messages reach save,
 * customWithdraw and the cancel logic with no caller in this class.
 */
@Service
public class CustomActivityDepositGiveServiceImpl implements CustomActivityDepositGiveService {

    private static final Logger log = Logger.getLogger(CustomActivityDepositGiveServiceImpl.class);

    /**
     * Activity rows: lookups with status 1 return the active row for a customer and login, while
     * the cancel-by-message path looks up by login alone.
     */
    @Autowired
    private CustomActivityDepositGiveRepository customActivityGiveRepository;

    /**
     * Used only for the count and page queries behind pageList.
     */
    @Autowired
    private CustomActivityDepositGiveMapper customActivityGiveMapper;

    /**
     * Stores the per-deposit bonus record written by save and cancels the records tied to a row.
     */
    @Autowired
    private CustomActivityDepositGiveRecordService customActivityGiveRecordService;

    @Autowired
    private SysConfigService sysConfigService;

    /**
     * Supplies the balance and credit that save and customWithdraw read.
     */
    @Autowired
    private AccountInfoMapper accountInfoMapper;

    /**
     * Receives the negative credit adjustment booked by customWithdraw.
     */
    @Autowired
    private CustomActivityDepositGiveAmountService customActivityGiveAmountService;

    /**
     * Reads a login's current leverage and writes leverage changes: loginStatus 0 goes with the
     * raise in save, and 2 with each restore.
     */
    @Autowired
    private CustomLoginService customLoginService;

    /**
     * Counts the customer's other active activities and supplies country and name for deposit
     * messages.
     */
    @Autowired
    private CustomInfoService customInfoService;

    @Autowired
    private MTMapper mtMapper;

    /**
     * Handles one deposit: it skips customers in another activity, finds or creates the active
     * row, and adds the deposit to totalAmount. When the country config gives a limit that current
     * credit does not exceed, it also computes a bonus and stores a record for it.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void save(CustomActivityDepositGiveAddEntity entity) throws ServiceException {
        // A positive count of active activities under other codes ends the call after logging, and
        // no row is touched.
        boolean verifyOtherActivity = verifyOtherActivity(entity.getCustomId(), entity.getLogin());
        if (verifyOtherActivity) {
            String error = String.format("save info:%s(other activity)", JSON.toJSONString(entity));
            log.info(error);
            return;
        }

        // This leverage is compared with the configured leverage both when the row is created and
        // when deciding on a raise after the bonus.
        CustomLoginTable loginTable = customLoginService.getByLogin(entity.getLogin());

        // Credit from this view is the figure used by the limit check and the bonus cap.
        AccountAmountView accountAmountView = accountInfoMapper
                .getAccountAmountByLoginAndPlatform(entity.getLogin(), entity.getPlatform());

        // Only a row with status 1 is reused, so a customer whose last row is 2 or 3 gets a new
        // row.
        CustomActivityDepositGiveTable table = customActivityGiveRepository
                .findFirstByCustomIdAndLoginAndActivityStatus(entity.getCustomId(), entity.getLogin(), 1);

        List<CustomActivityDepositGiveConfigEntity> configList = getConfig();

        Float limitAmount = null;
        Float countrysRate = null;
        Integer leverage = null;
        // An entry with no countries is the default and does not stop the loop, so a later default
        // replaces an earlier one. The first entry listing the customer's country wins and ends
        // the loop. If nothing matches and there is no default, limit, rate and leverage stay
        // null: a customer with no active row is then skipped, and an existing row only counts the
        // deposit.
        for (CustomActivityDepositGiveConfigEntity configEntity : configList) {
            if (configEntity.getCountrys() == null || configEntity.getCountrys().size() == 0) {
                limitAmount = configEntity.getCountrysLimit();
                countrysRate = configEntity.getCountrysRate();
                leverage = configEntity.getLeverage();
                continue;
            }
            if (configEntity.getCountrys().contains(entity.getCountry())) {
                limitAmount = configEntity.getCountrysLimit();
                countrysRate = configEntity.getCountrysRate();
                leverage = configEntity.getLeverage();
                break;
            }
        }

        // With no active row and no usable config there is nothing to track, so nothing is
        // written.
        if (table == null && limitAmount == null) {
            log.info(String.format("save info:%s(no config for country)", JSON.toJSONString(entity)));
            return;
        }

        if (table == null) {

            log.info("CUSTOM_ACTIVITY_DEPOSIT_GIVE_DEPOSIT:" + limitAmount + "-" + countrysRate + "-" + leverage + "-"
                    + loginTable.getLeverage());

            // A new row starts at status 1 with totalAmount zero; the deposit is added to that
            // total just below.
            table = new CustomActivityDepositGiveTable();
            table.setCustomId(entity.getCustomId());
            table.setCId(entity.getCId());
            table.setActivityStatus(1);
            table.setAgentId(entity.getAgentId());
            table.setCountry(entity.getCountry());
            table.setCountryName(entity.getCountryName());
            table.setCountryEnName(entity.getCountryEnName());
            table.setName(entity.getName());
            table.setPlatform(entity.getPlatform());
            table.setAddTime(new Date());
            table.setLogin(entity.getLogin());
            // Baseline is the balance before this deposit, so later deposits count only through
            // totalAmount. Example: balance 1500 after a 500 deposit gives initAmount 1000.
            table.setInitAmount(accountAmountView.getBalance().subtract(entity.getAmount()));
            table.setInitTime(entity.getInitTime());
            table.setTotalAmount(BigDecimal.ZERO);
            // The old leverage is kept only when the config raises it, so the cancel and
            // credit-exhaustion paths can tell whether to restore it.
            if (leverage != null && leverage > loginTable.getLeverage()) {
                table.setOldLeverage(loginTable.getLeverage());
                table.setNewLeverage(leverage);
            }
        }
        
        // Guards against a row stored with a null total, so the add below cannot fail.
        if (table.getTotalAmount() == null) {
            table.setTotalAmount(BigDecimal.ZERO);
        }
        
        // Running total of deposits since initAmount; customWithdraw compares balance minus
        // initAmount against this total.
        table.setTotalAmount(table.getTotalAmount().add(entity.getAmount()));

        //账户的credit 大于限额 只记录一下 不赠送
        if (limitAmount == null || accountAmountView.getCredit() > limitAmount) {
            log.info(String.format("save info:%s(accountAmountView.getCredit() > 5000，accountAmountView ：%s", JSON.toJSONString(entity), JSON.toJSONString(accountAmountView)));
            customActivityGiveRepository.save(table);
            return;
        }
        // The Float goes through its string form, so the BigDecimal holds the printed decimal (0.1
        // rather than the float's long binary expansion). The limit is set on the entity that the
        // record service receives.
        entity.setLimitAmount(new BigDecimal(limitAmount.toString()));
        BigDecimal amountGive = getAmountGiveAndSetCreditAmount(entity, accountAmountView, new BigDecimal(limitAmount.toString()), new BigDecimal(countrysRate.toString()), table);

        // Saved before the record so that a new row has the id passed to the record service.
        customActivityGiveRepository.save(table);

        // The credit passed is the value read before this bonus is applied.
        customActivityGiveRecordService.save(entity, amountGive, table.getId(), new BigDecimal(accountAmountView.getCredit().toString()));

        // The raise runs whenever the config leverage is above the current one, including for a
        // row that already existed; loginStatus 0 marks a raise.
        if (leverage != null && leverage > loginTable.getLeverage()) {
            CustomLoginLeverageEntity leverageEntity = new CustomLoginLeverageEntity();
            leverageEntity.setLogin(loginTable.getLogin());
            leverageEntity.setLoginStatus(0);
            leverageEntity.setLeverage(leverage);
            customLoginService.update(leverageEntity);
        }

    }

    /**
     * Counts first and returns an empty page for a null or non-positive count without running the
     * page query. Otherwise it copies each view onto a DTO by matching property names.
     */
    @Override
    public ResultWithPagerDto<CustomActivityDepositGiveDto> pageList(CustomActivityDepositGiveSearchEntity entity) throws ServiceException {
        Integer count = customActivityGiveMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        List<CustomGiveActivityDepositView> views = customActivityGiveMapper.pageList(entity);

        // A positive count with no rows, as for a page past the last one, returns an empty page.
        if (views == null || views.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        List<CustomActivityDepositGiveDto> customActivityPercentageGiveDtos = new ArrayList<>(views.size());

        for (CustomGiveActivityDepositView view : views) {
            CustomActivityDepositGiveDto dto = new CustomActivityDepositGiveDto();
            BeanUtils.copyProperties(view, dto);
            customActivityPercentageGiveDtos.add(dto);
        }
        return ResultWithPagerDto.success(pageDto, customActivityPercentageGiveDtos);
    }

    /**
     * Throws info_not_found for an unknown id; otherwise returns the row copied onto a DTO.
     */
    @Override
    public CustomActivityDepositGiveDto searchSingle(Long id) throws ServiceException {
        CustomActivityDepositGiveTable table = customActivityGiveRepository.getFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(table);
    }

    /**
     * Cancels one row by id; only an active row (status 1) may be cancelled. All steps run in one
     * transaction, so an exception from the record or leverage update rolls back the status change
     * too.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void cancelActivity(Long id) throws ServiceException {
        CustomActivityDepositGiveTable table = customActivityGiveRepository.findFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }

        // equals compares the boxed Integer by value, where == would compare references.
        if (!table.getActivityStatus().equals(1)) {
            throw ServiceException.exception("not_permit");
        }

        // Both cancel paths write status 3; save reuses only status-1 rows, so the next deposit
        // after a cancel starts a new row.
        table.setActivityStatus(3);

        customActivityGiveRepository.save(table);

        // 修该 未到账的 金额
        customActivityGiveRecordService.cancel(id);

        // Both leverage fields are set together only at creation, so this test means a raise
        // happened and oldLeverage is the value to restore.
        if (table.getOldLeverage() != null && table.getNewLeverage() != null) {
            CustomLoginLeverageEntity leverageEntity = new CustomLoginLeverageEntity();
            leverageEntity.setLogin(table.getLogin());
            leverageEntity.setLoginStatus(2);
            leverageEntity.setLeverage(table.getOldLeverage());
            customLoginService.update(leverageEntity);
        }

    }

    /**
     * Message form of the cancel: the active row is found by login alone. A message with no login,
     * or a login with no active row, is dropped without an exception; otherwise the steps match
     * cancelActivity(Long).
     */
    @JmsListener(destination = "CUSTOM_ACTIVITY_DEPOSIT_GIVE_CANCEL")
    @Transactional(rollbackFor = Exception.class)
    public void cancelActivity(String content) throws ServiceException {
        log.info(String.format("CUSTOM_ACTIVITY_DEPOSIT_GIVE_CANCEL,content:%s", content));
        // fastjson maps the JSON fields onto the cancel entity; only login is read from it.
        CustomActivityDepositGiveCancelEntity callbackEntity = JSON.parseObject(content, CustomActivityDepositGiveCancelEntity.class);
        if (callbackEntity == null || callbackEntity.getLogin() == null) {
            log.error("CUSTOM_ACTIVITY_DEPOSIT_GIVE_CANCEL,callbackEntity is null");
            return;
        }

        CustomActivityDepositGiveTable table = customActivityGiveRepository.findFirstByLoginAndActivityStatus(callbackEntity.getLogin(), 1);

        if (table == null) {
            return;
        }

        table.setActivityStatus(3);

        customActivityGiveRepository.save(table);

        // 修该 未到账的 金额
        customActivityGiveRecordService.cancel(table.getId());

        if (table.getOldLeverage() != null && table.getNewLeverage() != null) {
            CustomLoginLeverageEntity leverageEntity = new CustomLoginLeverageEntity();
            leverageEntity.setLogin(table.getLogin());
            leverageEntity.setLoginStatus(2);
            leverageEntity.setLeverage(table.getOldLeverage());
            customLoginService.update(leverageEntity);
        }

    }

    /**
     * Deletes whichever of the given ids exist and fails only when none match. Records and
     * leverage are left as they are.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delete(CustomActivityDepositGiveDeleteEntity entity) throws ServiceException {
        List<CustomActivityDepositGiveTable> customActivityApplyTables = customActivityGiveRepository.findAllByIdIn(entity.getIds());
        if (customActivityApplyTables == null || customActivityApplyTables.size() <= 0) {
            throw ServiceException.exception("info_not_found");
        }

        customActivityGiveRepository.delete(customActivityApplyTables);
    }

    /**
     * Handles a withdrawal on a login that has an active row. Zero or negative credit closes the
     * row with status 2 and restores any saved leverage. Otherwise, if the balance has dropped
     * below baseline plus deposits, the whole remaining credit is booked as a negative adjustment.
     * The row stays at status 1 after that adjustment and is closed by a later call that finds
     * credit at zero.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void customWithdraw(CustomActivityDepositGiveWithdrawEntity entity) throws ServiceException {
        CustomActivityDepositGiveTable table = customActivityGiveRepository.findFirstByCustomIdAndLoginAndActivityStatus(entity.getCustomId(), entity.getLogin(), 1);
        if (table == null || !table.getActivityStatus().equals(1)) {
            return;
        }
        // Without an account for this login and platform there is no balance to compare, so
        // nothing happens.
        AccountInfoView account = accountInfoMapper.getAccountByLoginAndPlatform(entity.getLogin(), entity.getPlatform());
        if (account == null) {
            return;
        }

        // The adjustment entity is built here but is saved only when a withdrawal is detected
        // below.
        CustomActivityDepositGiveAmountAddEntity customActivityGiveAmountAddEntity = new CustomActivityDepositGiveAmountAddEntity();
        customActivityGiveAmountAddEntity.setActivityId(table.getId());
        customActivityGiveAmountAddEntity.setCustomId(table.getCustomId());

        // Null balance or credit count as zero, so the comparisons and conversions below cannot
        // fail on unboxing.
        if (account.getBalance() == null) {
            account.setBalance(0F);
        }
        if (account.getCredit() == null) {
            account.setCredit(0F);
        }

        //credit 已用完 活动结束
        if (account.getCredit() <= 0) {
            // Status 2 takes the row out of the status-1 lookups used by save, the withdraw path
            // and both cancel paths.
            table.setActivityStatus(2);
            customActivityGiveRepository.save(table);
            if (table.getOldLeverage() != null && table.getNewLeverage() != null) {
                CustomLoginLeverageEntity leverageEntity = new CustomLoginLeverageEntity();
                leverageEntity.setLogin(table.getLogin());
                leverageEntity.setLoginStatus(2);
                leverageEntity.setLeverage(table.getOldLeverage());
                customLoginService.update(leverageEntity);
            }
            return;
        }

        mtMapper.getDwByLoginAndDeposit(table.getLogin(), table.getPlatform(), table.getInitTime());

        //balance - initamount < totalAmount 代表出金了
        if (new BigDecimal(account.getBalance().toString()).subtract(table.getInitAmount()).compareTo(table.getTotalAmount()) < 0) {
            //扣出所有金额
            customActivityGiveAmountAddEntity.setCredit(new BigDecimal(account.getCredit().toString()).negate());
            // Example for the test above: initAmount 1000, totalAmount 500 and balance 1400 give
            // 400 < 500, so with credit 200 the adjustment is -200.
            customActivityGiveAmountAddEntity.setCurrency(account.getCurrency());
            customActivityGiveAmountAddEntity.setLogin(entity.getLogin());
            customActivityGiveAmountAddEntity.setPlatform(entity.getPlatform());
            customActivityGiveAmountAddEntity.setName(table.getName());
            customActivityGiveAmountAddEntity.setCId(table.getCId());
            customActivityGiveAmountAddEntity.setAgentId(table.getAgentId());
            customActivityGiveAmountAddEntity.setActivityId(table.getId());
            // The amount service applies the negative credit; the activity row itself is neither
            // changed nor saved here.
            customActivityGiveAmountService.save(customActivityGiveAmountAddEntity);
        }
    }

    /**
     * True when the customer and login have a positive count of active activities under any code
     * other than this one; a null count counts as none.
     */
    @Override
    public boolean verifyOtherActivity(Long customId, Long login) throws ServiceException {
        Integer countActivityByNotCode = customInfoService.countActivityActiveByNotCode(customId, login, "custom_activity_deposit_give");

        if (countActivityByNotCode != null && countActivityByNotCode > 0) {
            return true;
        }
        return false;
    }

    /**
     * Listener for withdrawal messages: content that parses to null is logged and dropped, and
     * anything else goes straight to customWithdraw.
     */
    @JmsListener(destination = "CUSTOM_ACTIVITY_DEPOSIT_GIVE_WITHDRAW")
    @Transactional(rollbackFor = Exception.class)
    public void callbackWithdraw(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_DEPOSIT_GIVE_WITHDRAW,content:%s", content));
        CustomActivityDepositGiveWithdrawEntity callbackEntity = JSON.parseObject(content, CustomActivityDepositGiveWithdrawEntity.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_DEPOSIT_GIVE_WITHDRAW,callbackEntity is null");
            return;
        }
        customWithdraw(callbackEntity);
    }

    /**
     * Listener for deposit messages. The message supplies login, amount and initTime, and the rest
     * comes from the stored login and customer info. If either the login or the customer is not
     * found, the call ends with an error log and no row change.
     */
    @JmsListener(destination = "CUSTOM_ACTIVITY_DEPOSIT_GIVE_DEPOSIT")
    @Transactional(rollbackFor = Exception.class)
    public void depositGiveAmount(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_DEPOSIT_GIVE_DEPOSIT,content:%s", content));
        CustomActivityDepositGiveMqAddEntity entity = JSON.parseObject(content, CustomActivityDepositGiveMqAddEntity.class);
        if (entity == null) {
            log.error("CUSTOM_ACTIVITY_DEPOSIT_GIVE_DEPOSIT,entity is null");
            return;
        }

        CustomLoginTable customLoginTable = customLoginService.getByLogin(entity.getLogin());
        if (customLoginTable == null) {
            log.error("CUSTOM_ACTIVITY_DEPOSIT_GIVE_DEPOSIT,CustomLoginTable is null");
            return;
        }

        CustomInfoTable customInfoTable = customInfoService.getFirstByCustomId(customLoginTable.getCustomId());
        if (customInfoTable == null) {
            log.error("CUSTOM_ACTIVITY_DEPOSIT_GIVE_DEPOSIT,CustomInfoTable is null");
            return;
        }

        CustomActivityDepositGiveAddEntity customActivityGiveAddEntity = new CustomActivityDepositGiveAddEntity();
        customActivityGiveAddEntity.setCustomId(customLoginTable.getCustomId());
        customActivityGiveAddEntity.setAmount(entity.getAmount());
        customActivityGiveAddEntity.setCountry(customInfoTable.getCountry());
        customActivityGiveAddEntity.setAgentId(customLoginTable.getAgentId());
        customActivityGiveAddEntity.setCId(customLoginTable.getCId());
        customActivityGiveAddEntity.setCountryName(customInfoTable.getCountryName());
        customActivityGiveAddEntity.setCountryEnName(customInfoTable.getCountryEnName());
        customActivityGiveAddEntity.setCurrency(customLoginTable.getCurrency());
        // A login with no type is passed on as type 0.
        customActivityGiveAddEntity.setLoginType(customLoginTable.getType() == null ? 0L : customLoginTable.getType().longValue());
        customActivityGiveAddEntity.setPlatform(customLoginTable.getPlatform());
        customActivityGiveAddEntity.setName(CustomInfoUtil.getName(customInfoTable));
        customActivityGiveAddEntity.setLogin(customLoginTable.getLogin());
        // initTime is stored on a new row; customWithdraw later passes it to the deposit lookup by
        // login.
        customActivityGiveAddEntity.setInitTime(entity.getInitTime());

        // save looks the login up again and applies the other-activity and config checks.
        save(customActivityGiveAddEntity);
    }

    /**
     * Copies same-named properties from the row onto the DTO.
     */
    private CustomActivityDepositGiveDto transform(CustomActivityDepositGiveTable table) {
        CustomActivityDepositGiveDto dto = new CustomActivityDepositGiveDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    /**
     * The bonus is deposit times rate, cut down so that credit plus bonus does not exceed the
     * limit. Example: deposit 500, rate 0.5, credit 4800 and limit 5000 give 250; since 4800 + 250
     * = 5050 > 5000, the bonus becomes 200, and credit equal to the limit gives 0.
     */
    private BigDecimal getAmountGiveAndSetCreditAmount(CustomActivityDepositGiveAddEntity entity,
            AccountAmountView accountAmountView, BigDecimal amountLimit, BigDecimal countrysRate,
            CustomActivityDepositGiveTable table) {
        BigDecimal amountGive = entity.getAmount().multiply(countrysRate);

        if (amountGive.add(new BigDecimal(accountAmountView.getCredit().toString())).compareTo(amountLimit) > 0) {

            amountGive = amountLimit.subtract(new BigDecimal(accountAmountView.getCredit().toString()));
        }

        return amountGive;
    }

    /**
     * Reads the config stored under CUSTOM_ACTIVITY_GIVE_DEPOSIT as a JSON array of per-country
     * entries. A missing config row throws system_error directly. A parse failure and an empty
     * array both land in the catch, which logs and throws system_error, so save never receives an
     * empty list.
     */
    private List<CustomActivityDepositGiveConfigEntity> getConfig() throws ServiceException {
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITY_GIVE_DEPOSIT");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }

        try {
            List<CustomActivityDepositGiveConfigEntity> entityList = JSON
                    .parseArray(sysConfigTable.getValue(),
                            CustomActivityDepositGiveConfigEntity.class);
            if (entityList == null || entityList.size() == 0) {
                throw ServiceException.exception("system_error");
            }

            return entityList;
        }
        catch (Exception e) {
            String error = String.format("ACTIVITY_HUNDRED_CONFIG_TYPE value is null");
            log.error(error);
            throw ServiceException.exception("system_error");
        }
    }

}
