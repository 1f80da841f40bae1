/*
 * Runs an interest-rate activity in which each call to batchSave adds one day of interest per
 * customer. batchSave merges incoming per-customer balances and trade counts with every stored row
 * and lets calcInterestRate apply tiered interest and extra-rate days. It then saves the rows and
 * record logs, and on the month's last day credits each accumulated month total to the customer's
 * wallet. getInfo builds a customer's standing from login balances, the stored row and the JSON
 * config read by getConfig; claim reuses getInfo to check and grant one extra-rate config. A JMS
 * withdrawal notice zeroes a customer's remaining extra days, and the repository row is the state
 * all these paths share.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.repository.CustomActivityInterestRateRepository;
import com.crm.activity.service.CustomActivityInterestRateDailyRecordService;
import com.crm.activity.service.CustomActivityInterestRateExtraConfigService;
import com.crm.activity.service.CustomActivityInterestRateExtraCustomRecordService;
import com.crm.activity.service.CustomActivityInterestRateLoginService;
import com.crm.activity.service.CustomActivityInterestRateService;
import com.crm.activity.service.CustomInfoService;
import com.crm.activity.service.CustomLoginService;
import com.crm.activity.service.SysConfigService;
import com.crm.rely.backend.core.constant.CustomWalletSourceEnum;
import com.crm.rely.backend.core.dto.custom.activity.interest.rate.CustomActivityInterestRateExtraConfigDto;
import com.crm.rely.backend.core.dto.custom.activity.interest.rate.CustomActivityInterestRateInfoDto;
import com.crm.rely.backend.core.entity.custom.activity.interest.rate.CustomActivityInterestRateAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.interest.rate.CustomActivityInterestRateDailyRecordAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.interest.rate.CustomActivityInterestRateExtraCustomRecordAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.interest.rate.config.CustomActivityInterestRateConfigDetailEntity;
import com.crm.rely.backend.core.entity.custom.activity.interest.rate.config.CustomActivityInterestRateConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityWithdrawNoticeEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomUpdateBalanceEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityInterestRateTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.view.CustomLoginBalanceAndTradeNumberView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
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

/**
 * Spring service whose mutable state lives only in the database; batchSave, claim and
 * withdrawNotice run under transactions rolled back on any exception.
 */
@Service
public class CustomActivityInterestRateServiceImpl implements CustomActivityInterestRateService {

    private static final Logger log = LoggerFactory.getLogger(CustomActivityInterestRateServiceImpl.class);

    /**
     * Rows are looked up by customId on the batch and withdrawal paths and by cId on the info and
     * claim paths.
     */
    @Autowired
    private CustomActivityInterestRateRepository repository;
    @Autowired
    private CustomActivityInterestRateExtraConfigService customActivityInterestRateExtraConfigService;
    @Autowired
    private CustomActivityInterestRateExtraCustomRecordService customActivityInterestRateExtraCustomRecordService;
    @Autowired
    private CustomActivityInterestRateDailyRecordService customActivityInterestRateDailyRecordService;
    @Autowired
    private CustomActivityInterestRateLoginService customActivityInterestRateLoginService;
    @Autowired
    private SysConfigService sysConfigService;
    @Autowired
    private CustomInfoService customInfoService;
    @Autowired
    private CustomLoginService customLoginService;

    /**
     * Recomputes every stored customer plus every new one in one pass. Rows present in entities
     * take the incoming values, rows absent from entities keep their data with a zero balance, and
     * both get giftCountdown raised by one. Interest is computed on the merged list before saving,
     * and the wallet credits gathered by calcInterestRate are applied after repository.save inside
     * the same transaction, so an exception there rolls everything back.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void batchSave(List<CustomActivityInterestRateAddEntity> entities) throws ServiceException {
        // Indexing all rows by customId lets each entity find its existing row and lets the
        // leftovers be picked out afterwards.
        List<CustomActivityInterestRateTable> tables = repository.findAll();
        Map<Long, CustomActivityInterestRateTable> mapTables = new HashMap<>(tables.size());
        tables.forEach(item -> {
            mapTables.put(item.getCustomId(), item);
        });
        List<CustomActivityInterestRateTable> saveTables = new ArrayList<>(entities == null ? 0 : entities.size());
        //保存交易记录，待计息
        if (entities != null && entities.size() > 0) {
            for (CustomActivityInterestRateAddEntity entity : entities) {
                // A repeated customId in entities finds no entry once the first occurrence removed
                // it, so it starts again from a fresh zeroed row.
                CustomActivityInterestRateTable table = mapTables.getOrDefault(entity.getCustomId(), null);
                if (table == null) {
                    table = new CustomActivityInterestRateTable();
                    table.setGiftCountdown(0);
                    table.setInterestRateMonthTotalAmount(BigDecimal.ZERO);
                    table.setInterestRateExtraRemainingDay(0);
                    table.setInterestRateTotalAmount(BigDecimal.ZERO);
                }
                // The increment happens before copyProperties, so a same-named property on the
                // entity would overwrite it, as it would the zero defaults above.
                table.setGiftCountdown(table.getGiftCountdown() + 1);
                BeanUtils.copyProperties(entity, table);
                // Removing the entry marks this customer as handled, so the loop below only sees
                // customers missing from this batch.
                mapTables.remove(entity.getCustomId());
                saveTables.add(table);
            }
        }

        //计算上月无登录记录，无实时余额更新
        mapTables.forEach((key, value) -> {
            // Customers with no incoming record still count a day but earn nothing, since a zero
            // balance fails the 200 threshold in calcInterestRate.
            value.setGiftCountdown(value.getGiftCountdown() + 1);
            value.setBalance(BigDecimal.ZERO);
            saveTables.add(value);
        });

        List<CustomUpdateBalanceEntity> customUpdateBalanceEntities = new ArrayList<>();
        //计算利息
        calcInterestRate(saveTables, customUpdateBalanceEntities);

        // Saving only after calcInterestRate persists the new totals, the remaining extra days and
        // any month-total reset in one write.
        repository.save(saveTables);

        // Credits are only gathered on runs that fall on the last day of a month.
        if (!customUpdateBalanceEntities.isEmpty()) {
            customInfoService.updateBalance(customUpdateBalanceEntities);
            customUpdateBalanceEntities.clear();
        }
    }

    /**
     * Reads the activity definition stored as JSON under the CUSTOM_ACTIVITY_INTEREST_RATE system
     * config code. A missing row, unparsable JSON and a null parse result all end as the same
     * system_error; the throw inside the try is itself caught, logged and rethrown by the catch
     * below.
     */
    @Override
    public CustomActivityInterestRateConfigEntity getConfig() throws ServiceException {
        SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITY_INTEREST_RATE");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        try {
            CustomActivityInterestRateConfigEntity entity = JSON.parseObject(sysConfigTable.getValue(),
                    CustomActivityInterestRateConfigEntity.class);
            if(entity == null) {
                throw ServiceException.exception("system_error");
            }
            return entity;
        } catch (Exception e) {
            String error = String.format("CUSTOM_ACTIVITY_INTEREST_RATE value is null");
            log.error(error);
            throw ServiceException.exception("system_error");
        }
    }

    /**
     * Returns true when the current time is before the start date or after the end date, so both
     * boundary instants still count as running; each call rereads the config.
     */
    @Override
    public boolean isEndActivity() throws ServiceException {
        CustomActivityInterestRateConfigEntity customActivityInterestRateConfigEntity = getConfig();
        //判断活动时间
        return System.currentTimeMillis() < customActivityInterestRateConfigEntity.getActivityStartDate().getTime() ||
                System.currentTimeMillis() > customActivityInterestRateConfigEntity.getActivityEndDate().getTime();
    }

    /**
     * Builds a customer's view from three sources: login-derived balance and trade counts queried
     * with the current month start formatted as yyyyMM, the stored interest row (zeros when none
     * exists yet), and the activity config plus this customer's extra configs.
     * cumulativeWithdrawDay is taken from the row's giftCountdown.
     */
    @Override
    public CustomActivityInterestRateInfoDto getInfo(Long cId) throws Exception {
        Date endDate = DateUtil.getMonthStart(new Date());
        String startDate = DateUtil.format("yyyyMM", endDate);
        //获取活动上月交易差异、实时余额
        List<CustomLoginBalanceAndTradeNumberView> list = customLoginService.getBalanceAndTradeNumberViewList(startDate, cId);
        BigDecimal balance = customActivityInterestRateLoginService.calcBalance(list);
        int lastMonthTradeNumber = 0;
        if (list != null && list.size() > 0) {
            // Only positive counts are summed, so counts 3, -1 and 2 give 5.
            for (CustomLoginBalanceAndTradeNumberView item : list) {
                if (item.getLastMonthTradeNumber() > 0) {
                    lastMonthTradeNumber += item.getLastMonthTradeNumber();
                }
            }
        }

        CustomActivityInterestRateTable table = repository.getFirstByCId(cId);
        CustomActivityInterestRateInfoDto dto = new CustomActivityInterestRateInfoDto();
        if (table == null) {
            dto.setCumulativeWithdrawDay(0);
            dto.setLastMonthTradeNumber(lastMonthTradeNumber);
            dto.setInterestRateMonthTotalAmount(BigDecimal.ZERO);
            dto.setInterestRateTotalAmount(BigDecimal.ZERO);
            dto.setInterestRateExtraRemainingDay(0);
        } else {
            dto.setCumulativeWithdrawDay(table.getGiftCountdown());
            dto.setLastMonthTradeNumber(lastMonthTradeNumber);
            dto.setInterestRateMonthTotalAmount(table.getInterestRateMonthTotalAmount());
            dto.setInterestRateTotalAmount(table.getInterestRateTotalAmount());
            dto.setInterestRateExtraRemainingDay(table.getInterestRateExtraRemainingDay());
        }

        // The config is required here, so a missing or broken config makes getInfo, and therefore
        // claim, fail with system_error.
        CustomActivityInterestRateConfigEntity customActivityInterestRateConfigEntity = getConfig();
        List<CustomActivityInterestRateExtraConfigDto> customActivityInterestRateExtraConfigDtos =
                customActivityInterestRateExtraConfigService.getExtraConfigByCId(cId);

        dto.setBalance(balance);
        dto.setDetails(customActivityInterestRateConfigEntity.getDetails());
        dto.setExtraConfigs(customActivityInterestRateExtraConfigDtos);
        dto.setActivityEndDate(customActivityInterestRateConfigEntity.getActivityEndDate());
        dto.setActivityStartDate(customActivityInterestRateConfigEntity.getActivityStartDate());

        return dto;
    }

    /**
     * Grants one extra-rate config chosen by the customer. Customers with no trades are rejected
     * first; then the config with the matching id is checked. An already used config (use == 1) or
     * an id that matches nothing ends the method with no error and no record. On success the extra
     * days are added to the stored row and the claim is recorded.
     */
    @Override
    @Transactional(rollbackFor = {Exception.class})
    public void claim(CustomActivityInterestRateExtraCustomRecordAddEntity entity) throws Exception {
        CustomActivityInterestRateInfoDto dto = getInfo(entity.getCId());
        //校验
        if (dto.getLastMonthTradeNumber() <= 0) {
            throw ServiceException.exception("not_permit");
        }
        for (CustomActivityInterestRateExtraConfigDto extraConfig : dto.getExtraConfigs()) {
            if (extraConfig.getId().equals(entity.getExtraConfigId())) {
                if (extraConfig.getUse() == 1) {
                    break;
                }
                // Accumulate type: the day count must lie within min and max inclusive, so min 10
                // and max 20 accept 10 through 20.
                boolean accumulateTypeBool = "CUSTOM_ACTIVITY_INTEREST_RATE_TYPE_EXTRA_ACCUMULATE".equals(extraConfig.getType()) &&
                        extraConfig.getMin().compareTo(BigDecimal.valueOf(dto.getCumulativeWithdrawDay())) <= 0 &&
                        extraConfig.getMax().compareTo(BigDecimal.valueOf(dto.getCumulativeWithdrawDay())) >= 0;

                // Balance type: balance must exceed min, and either be at most max or max must be
                // zero or negative, which leaves the range open. Min 200 with max 0 accepts 500;
                // min 200 with max 400 rejects both 500 and 200.
                boolean balanceTypeBool = "CUSTOM_ACTIVITY_INTEREST_RATE_TYPE_BALANCE".equals(extraConfig.getType()) &&
                        ((extraConfig.getMin().compareTo(dto.getBalance()) < 0 &&
                                (extraConfig.getMax().compareTo(dto.getBalance()) >= 0 || extraConfig.getMax().compareTo(BigDecimal.ZERO) <= 0)) ||
                                (extraConfig.getMin().compareTo(dto.getBalance()) < 0 && extraConfig.getMax().compareTo(BigDecimal.ZERO) <= 0));
                if (!accumulateTypeBool && !balanceTypeBool) {
                    throw ServiceException.exception("not_permit");
                }

                // When the customer has no stored row this adds nothing, but the claim record
                // below is still written.
                updateInterestRateExtraRemainingDay(entity.getCId(), extraConfig.getInterestRateExtraDay());

                customActivityInterestRateExtraCustomRecordService.add(entity);
                break;
            }
        }
    }

    /**
     * 计算利息
     */
    private void calcInterestRate(List<CustomActivityInterestRateTable> saveTables,
                                  List<CustomUpdateBalanceEntity> customUpdateBalanceEntities) throws ServiceException {
        // Extra configs are fetched per customId for every row in the run and still checked for
        // use == 0 below. Each qualifying row then gets, in order: automatically granted extra
        // days, one day of tiered interest, one day of extra interest if days remain, a daily
        // record, and on a month's last day a wallet credit. Rows are changed in place and the
        // caller saves them.
        Map<Long, List<CustomActivityInterestRateExtraConfigDto>> customIdConfigMap =
                customActivityInterestRateExtraConfigService.getExtraConfigNotUse(saveTables.stream()
                        .map(CustomActivityInterestRateTable::getCustomId)
                        .collect(Collectors.toList()));
        CustomActivityInterestRateConfigEntity customActivityInterestRateConfigEntity = getConfig();
        List<CustomActivityInterestRateExtraCustomRecordAddEntity>
                customActivityInterestRateExtraCustomRecordAddEntities = new ArrayList<>(customIdConfigMap.size());
        List<CustomActivityInterestRateDailyRecordAddEntity>
                customActivityInterestRateDailyRecordAddEntities = new ArrayList<>(customIdConfigMap.size());
        for (CustomActivityInterestRateTable table : saveTables) {
            // 存在交易记录 && balance >= 200
            if (table.getLastMonthTradeNumber() > 0 && table.getBalance().compareTo(new BigDecimal(200)) >= 0) {
                List<CustomActivityInterestRateExtraConfigDto> configs = customIdConfigMap.get(table.getCustomId());
                for (CustomActivityInterestRateExtraConfigDto config : configs) {
                    // Accumulate configs fire when giftCountdown is within min and max inclusive.
                    // Several configs can fire for the same row in one run, and each one adds its
                    // days and queues a claim record.
                    boolean accumulateTypeBool =
                            "CUSTOM_ACTIVITY_INTEREST_RATE_TYPE_EXTRA_ACCUMULATE".equals(config.getType()) &&
                                    config.getUse().equals(0) &&
                                    config.getMin().compareTo(BigDecimal.valueOf(table.getGiftCountdown())) <= 0 &&
                                    config.getMax().compareTo(BigDecimal.valueOf(table.getGiftCountdown())) >= 0;

                    // Balance configs here need min <= balance and an exclusive max, with no upper
                    // bound when max is zero or negative; with min 200 and max 500, a balance of
                    // 200 qualifies and 500 does not.
                    boolean balanceTypeBool = "CUSTOM_ACTIVITY_INTEREST_RATE_TYPE_BALANCE".equals(config.getType()) &&
                            config.getUse().equals(0) &&
                            ((config.getMin().compareTo(table.getBalance()) <= 0 &&
                                    (config.getMax().compareTo(table.getBalance()) > 0 || config.getMax().compareTo(BigDecimal.ZERO) <= 0)) ||
                                    (config.getMin().compareTo(table.getBalance()) <= 0 && config.getMax().compareTo(BigDecimal.ZERO) <= 0));

                    if (!accumulateTypeBool && !balanceTypeBool) {
                        continue;
                    }
                    table.setInterestRateExtraRemainingDay(table.getInterestRateExtraRemainingDay() + config.getInterestRateExtraDay());

                    CustomActivityInterestRateExtraCustomRecordAddEntity customActivityInterestRateExtraCustomRecordAddEntity =
                            new CustomActivityInterestRateExtraCustomRecordAddEntity();
                    customActivityInterestRateExtraCustomRecordAddEntity.setCustomId(table.getCustomId());
                    customActivityInterestRateExtraCustomRecordAddEntity.setExtraConfigId(config.getId());
                    customActivityInterestRateExtraCustomRecordAddEntity.setAddTime(new Date());
                    customActivityInterestRateExtraCustomRecordAddEntity.setModifyTime(new Date());
                    customActivityInterestRateExtraCustomRecordAddEntity.setCId(table.getCId());
                    customActivityInterestRateExtraCustomRecordAddEntities.add(customActivityInterestRateExtraCustomRecordAddEntity);
                }
                // One record collects this row's day and is dropped when neither kind of interest
                // applies.
                CustomActivityInterestRateDailyRecordAddEntity customActivityInterestRateDailyRecordAddEntity =
                        new CustomActivityInterestRateDailyRecordAddEntity();
                for (CustomActivityInterestRateConfigDetailEntity detail : customActivityInterestRateConfigEntity.getDetails()) {
                    // Tiers use an exclusive min and an inclusive max, and a max of exactly zero
                    // means no upper bound. The rate is an annual percentage, so dividing by 36500
                    // gives one day: a balance of 1000 at rate 3.65 yields 0.1. Every matching
                    // tier adds to the totals, while the record keeps the rate and amount of the
                    // last match.
                    if (detail.getMin().compareTo(table.getBalance()) < 0 &&
                            (detail.getMax().compareTo(table.getBalance()) >= 0 || detail.getMax().compareTo(BigDecimal.ZERO) == 0)) {
                        //1/365年利率
                        BigDecimal interestAmount = table.getBalance().multiply(detail.getRate()).divide(new BigDecimal(36500), 10, BigDecimal.ROUND_DOWN);
                        customActivityInterestRateDailyRecordAddEntity.setInterestRate(detail.getRate());
                        customActivityInterestRateDailyRecordAddEntity.setInterestRateAmount(interestAmount);

                        table.setInterestRateTotalAmount(table.getInterestRateTotalAmount().add(interestAmount));
                        table.setInterestRateMonthTotalAmount(table.getInterestRateMonthTotalAmount().add(interestAmount));
                    }
                }

                // Extra interest is a fixed 1 percent a year for as long as days remain, using up
                // one day per run: a balance of 3650 earns 0.1000000000 and 5 remaining days
                // become 4.
                if (table.getInterestRateExtraRemainingDay() > 0) {
                    //1/365年利率
                    BigDecimal interestExtraAmount = table.getBalance().divide(new BigDecimal(36500), 10,
                            BigDecimal.ROUND_DOWN);
                    table.setInterestRateExtraRemainingDay(table.getInterestRateExtraRemainingDay() - 1);

                    customActivityInterestRateDailyRecordAddEntity.setInterestRateExtra(BigDecimal.ONE);
                    customActivityInterestRateDailyRecordAddEntity.setInterestRateExtraAmount(interestExtraAmount);
                    table.setInterestRateTotalAmount(table.getInterestRateTotalAmount().add(interestExtraAmount));
                    table.setInterestRateMonthTotalAmount(table.getInterestRateMonthTotalAmount().add(interestExtraAmount));
                }
                // Skipping here also skips the month-end wallet credit for this row, which leaves
                // its month total in place.
                if (customActivityInterestRateDailyRecordAddEntity.getInterestRateAmount() == null &&
                        customActivityInterestRateDailyRecordAddEntity.getInterestRateExtraAmount() == null) {
                    continue;
                }
                if (customActivityInterestRateDailyRecordAddEntity.getInterestRateAmount() == null) {
                    customActivityInterestRateDailyRecordAddEntity.setInterestRateAmount(BigDecimal.ZERO);
                }
                if (customActivityInterestRateDailyRecordAddEntity.getInterestRateExtraAmount() == null) {
                    customActivityInterestRateDailyRecordAddEntity.setInterestRateExtraAmount(BigDecimal.ZERO);
                }
                customActivityInterestRateDailyRecordAddEntity.setCustomId(table.getCustomId());
                customActivityInterestRateDailyRecordAddEntity.setBalance(table.getBalance());
                customActivityInterestRateDailyRecordAddEntity.setCalculateDate(new Date());
                customActivityInterestRateDailyRecordAddEntity.setCId(table.getCId());
                customActivityInterestRateDailyRecordAddEntity.setName(table.getName());
                customActivityInterestRateDailyRecordAddEntity.setAgentId(table.getAgentId());
                customActivityInterestRateDailyRecordAddEntity.setLastMonthTradeNumber(table.getLastMonthTradeNumber());
                customActivityInterestRateDailyRecordAddEntities.add(customActivityInterestRateDailyRecordAddEntity);
                // Tomorrow being the 1st means today is the month's last day. The month total is
                // then queued for the wallet and reset to zero, and batchSave persists the reset.
                if (DateUtil.addDate(new Date(), 1).getDate() == 1) {
                    CustomUpdateBalanceEntity customUpdateBalanceEntity = new CustomUpdateBalanceEntity();
                    customUpdateBalanceEntity.setCustomId(table.getCustomId());
                    customUpdateBalanceEntity.setBalance(table.getInterestRateMonthTotalAmount());
                    customUpdateBalanceEntity.setNote("interest rate to wallet");
                    customUpdateBalanceEntity.setSource(CustomWalletSourceEnum.INTERESTRATE);
                    customUpdateBalanceEntities.add(customUpdateBalanceEntity);
                    table.setInterestRateMonthTotalAmount(BigDecimal.ZERO);
                }
            }
        }
        // Both record lists are passed on even when they are empty.
        customActivityInterestRateExtraCustomRecordService.batchSave(customActivityInterestRateExtraCustomRecordAddEntities);
        customActivityInterestRateDailyRecordService.batchSave(customActivityInterestRateDailyRecordAddEntities);
    }

    /**
     * Listens on the CUSTOM_ACTIVITY_INTEREST_RATE_WITHDRAW JMS destination. A notice for a
     * customer with a stored row clears all remaining extra-rate days, which stops further extra
     * interest. Content that parses to null, or a customer without a row, is ignored without
     * error.
     */
    @JmsListener(destination = "CUSTOM_ACTIVITY_INTEREST_RATE_WITHDRAW")
    @Transactional(rollbackFor = {Exception.class})
    public void withdrawNotice(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_INTEREST_RATE_WITHDRAW,content:%s", content));
        CustomActivityWithdrawNoticeEntity entity = JSON.parseObject(content, CustomActivityWithdrawNoticeEntity.class);
        if(entity == null) {
            log.error("CUSTOM_ACTIVITY_INTEREST_RATE_WITHDRAW,entity is null");
            return;
        }
        CustomActivityInterestRateTable table = repository.findFirstByCustomId(entity.getCustomId());
        if(table == null){
            return;
        }
        table.setInterestRateExtraRemainingDay(0);
        repository.save(table);
        log.info("CUSTOM_ACTIVITY_INTEREST_RATE_WITHDRAW:setInterestRateExtraRemainingDay set 0 - "+content);
    }


    /**
     * Adds the claimed days to the row found by cId; a missing row is skipped without notice.
     */
    private void updateInterestRateExtraRemainingDay(Long cId, int interestRateExtraRemainingDay)
            throws ServiceException {
        CustomActivityInterestRateTable table = repository.findFirstByCId(cId);
        if (table == null) {
            return;
        }
        table.setInterestRateExtraRemainingDay(table.getInterestRateExtraRemainingDay() + interestRateExtraRemainingDay);
        repository.save(table);
    }

}
