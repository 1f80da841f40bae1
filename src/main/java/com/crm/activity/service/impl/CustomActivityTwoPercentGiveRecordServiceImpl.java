/*
 * Creates two-percent give records, sends their credit grants to a finance service and builds
 * balance and credit adjustment entries from record views. Each record moves through creditStatus:
 * save stores it as pending, automaticGiveAmount (every 30 seconds) sets pending records to
 * processing and sends them in one batch, and callbackCredit, listening on a JMS destination, sets
 * a record to completed using the record id carried at the end of giveContent. cancelActivity
 * requires every returned record to be completed before it builds negated credit entries.
 * automaticZero runs nightly and builds balance and credit entries for the logins the mapper
 * returns. Both kinds of entries go to the amount service.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.CustomActivityTwoPercentGiveRecordMapper;
import com.crm.activity.dao.repository.CustomActivityTwoPercentGiveRecordRepository;
import com.crm.activity.service.CustomActivityTwoPercentGiveAmountService;
import com.crm.activity.service.CustomActivityTwoPercentGiveRecordService;
import com.crm.activity.service.FinanceDepositGiveFeignService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.custom.activity.two.percent.give.record.CustomActivityTwoPercentGiveRecordDto;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.amount.CustomActivityTwoPercentGiveAmountAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.record.CustomActivityTwoPercentGiveRecordDeleteEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityTwoPercentGiveRecordTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityTwoPercentGiveRecordView;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A Spring service whose record writes, the scheduled grant run and the JMS callback share the
 * creditStatus column of the record table.
 */
@Service
public class CustomActivityTwoPercentGiveRecordServiceImpl implements CustomActivityTwoPercentGiveRecordService {

    private static final Logger log = Logger.getLogger(CustomActivityTwoPercentGiveRecordServiceImpl.class);

    /**
     * Used both as the JMS destination that callbackCredit listens on and as the note on each
     * grant entity sent to the finance service.
     */
    private static final String CUSTOM_ACTIVITY_TWO_PERCENT_RECORD_GIVE_CREDIT = "CUSTOM_ACTIVITY_TWO_PERCENT.RECORD.GIVE_CREDIT";

    @Autowired
    private CustomActivityTwoPercentGiveRecordRepository customActivityTwoPercentGiveRecordRepository;
    /**
     * Supplies views that join each record with its current balance and credit, which the cancel
     * and zeroing methods read.
     */
    @Autowired
    private CustomActivityTwoPercentGiveRecordMapper customActivityTwoPercentGiveRecordMapper;
    @Autowired
    private CustomActivityTwoPercentGiveAmountService customActivityTwoPercentGiveAmountService;
    @Autowired
    private FinanceDepositGiveFeignService financeDepositGiveFeignService;

    /**
     * Copies the account fields from the entity and stores the caller's give amount and initial
     * credit beside the entity's own amount. The pending status makes the record eligible for the
     * next automaticGiveAmount run.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(CustomActivityTwoPercentGiveAddEntity entity, Long activityId, BigDecimal giveAmount, BigDecimal creditInitialAmount) throws ServiceException {
        CustomActivityTwoPercentGiveRecordTable table = new CustomActivityTwoPercentGiveRecordTable();
        table.setCustomId(entity.getCustomId());
        table.setCId(entity.getCId());
        table.setActivityId(activityId);
        table.setAgentId(entity.getAgentId());
        table.setName(entity.getName());
        table.setLogin(entity.getLogin());
        table.setCurrency(entity.getCurrency());
        table.setPlatform(entity.getPlatform());
        table.setCountry(entity.getCountry());
        table.setCountryName(entity.getCountryName());
        table.setCountryEnName(entity.getCountryEnName());
        table.setAmount(entity.getAmount());
        table.setAmountGive(giveAmount);
        table.setCreditInitialAmount(creditInitialAmount);
        table.setCreditStatus(Constants.MANAGER_PENDING_STATUS);
        customActivityTwoPercentGiveRecordRepository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(CustomActivityTwoPercentGiveRecordDeleteEntity entity) throws ServiceException {
        // Ids with no matching record are ignored, so a partial match deletes only the records it
        // found.
        List<CustomActivityTwoPercentGiveRecordTable> tables = customActivityTwoPercentGiveRecordRepository.findAllByIdIn(entity.getIds());
        if (tables != null && tables.size() > 0) {
            customActivityTwoPercentGiveRecordRepository.delete(tables);
        } else {
            // Thrown only when none of the ids matched, so nothing is deleted.
            throw ServiceException.exception("info_not_found");
        }
    }

    @Override
    public CustomActivityTwoPercentGiveRecordDto searchSingle(Long id) throws ServiceException {
        // A missing id is reported as info_not_found instead of returning null.
        CustomActivityTwoPercentGiveRecordTable table = customActivityTwoPercentGiveRecordRepository.getFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancelActivity(Long activityId) throws ServiceException {
        // The single-activity variant passes false for the negative-balance flag, so every entry
        // it builds has a balance of zero.
        List<CustomActivityTwoPercentGiveRecordView> customActivityTwoPercentGiveRecordViews = customActivityTwoPercentGiveRecordMapper.getCancelActivityLoginByActivityId(activityId);
        if (customActivityTwoPercentGiveRecordViews != null && customActivityTwoPercentGiveRecordViews.size() > 0) {
            // Throws if any record is not yet completed, which rolls back the whole cancellation.
            List<CustomActivityTwoPercentGiveAmountAddEntity> entities = createCustomActivityTwoPercentGiveAmountAddEntity(customActivityTwoPercentGiveRecordViews, false);
            customActivityTwoPercentGiveAmountService.save(entities);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancelActivity(List<Long> activityIds, boolean isNegativeBalanceZero) throws ServiceException {
        List<CustomActivityTwoPercentGiveRecordView> customActivityTwoPercentGiveRecordViews = customActivityTwoPercentGiveRecordMapper.getCancelActivityLoginByActivityIds(activityIds);
        if (customActivityTwoPercentGiveRecordViews != null && customActivityTwoPercentGiveRecordViews.size() > 0) {
            // With isNegativeBalanceZero true, a negative balance is offset; with false, it is
            // left and only the credit is reversed.
            List<CustomActivityTwoPercentGiveAmountAddEntity> entities = createCustomActivityTwoPercentGiveAmountAddEntity(customActivityTwoPercentGiveRecordViews, isNegativeBalanceZero);
            customActivityTwoPercentGiveAmountService.save(entities);
        }
    }

    @Override
    public boolean getByActivityIdAndLogin(Long activityId, Long login) throws ServiceException {
        // Returns only whether a matching record exists, not the record itself.
        return customActivityTwoPercentGiveRecordRepository.existsByActivityIdAndLogin(activityId, login);
    }

    @Override
    public List<CustomActivityTwoPercentGiveRecordTable> getAllByActivityId(Long activityId) throws ServiceException {
        List<CustomActivityTwoPercentGiveRecordTable> tables = customActivityTwoPercentGiveRecordMapper.getAllByActivityId(activityId);
        return tables;
    }

    /**
     * BeanUtils copies only properties whose names and types match between the table and the DTO;
     * the others keep the DTO defaults.
     */
    private CustomActivityTwoPercentGiveRecordDto transform(CustomActivityTwoPercentGiveRecordTable table) {
        CustomActivityTwoPercentGiveRecordDto dto = new CustomActivityTwoPercentGiveRecordDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    //每30秒执行一次
    @Scheduled(fixedDelay = 30 * 1000)
    @Transactional(rollbackFor = Exception.class)
    public void automaticGiveAmount() throws ServiceException {
        // Records are set to processing before the grant request. The method calls no save itself,
        // and a failed request throws, which rolls back this transaction.
        List<CustomActivityTwoPercentGiveRecordTable> tables = customActivityTwoPercentGiveRecordRepository.findAllByCreditStatus(Constants.MANAGER_PENDING_STATUS);
        for (CustomActivityTwoPercentGiveRecordTable table : tables) {
            table.setCreditStatus(Constants.MANAGER_PROCESSING_STATUS);
        }
        // Every grant in this run has the type given by MANAGER_CREDIT.
        giveAmount(tables, Constants.MANAGER_CREDIT.intValue());
    }

    //每天晚上11进行
    @Scheduled(cron = "0 0 23 ? * *")
    @Transactional(rollbackFor = Exception.class)
    public void automaticZero() throws ServiceException {
        // The cron expression fires at 23:00:00 each day.
        List<CustomActivityTwoPercentGiveRecordView> customActivityTwoPercentGiveRecordViews = customActivityTwoPercentGiveRecordMapper.getZeroActivityLogin();
        if (customActivityTwoPercentGiveRecordViews != null && customActivityTwoPercentGiveRecordViews.size() > 0) {
            List<CustomActivityTwoPercentGiveAmountAddEntity> entities = new ArrayList<>(customActivityTwoPercentGiveRecordViews.size());
            for (CustomActivityTwoPercentGiveRecordView customActivityTwoPercentGiveRecordView : customActivityTwoPercentGiveRecordViews) {
                // A view is skipped only when it is not completed and also has no credit.
                if (!(Constants.MANAGER_COMPLETED_STATUS.equals(customActivityTwoPercentGiveRecordView.getCreditStatus()) || customActivityTwoPercentGiveRecordView.getCredit() != null)) {
                    continue;
                }
                Float creditDeduction = customActivityTwoPercentGiveRecordView.getBalance();
                // The balance is used as the credit deduction unless its size exceeds the credit.
                // For example, a balance of -5 with a credit of 10 gives a deduction of -5, since
                // 5 is not above 10.
                if (customActivityTwoPercentGiveRecordView.getBalance() * -1 > customActivityTwoPercentGiveRecordView.getCredit()) {
                    creditDeduction = -customActivityTwoPercentGiveRecordView.getCredit();
                }
                CustomActivityTwoPercentGiveAmountAddEntity entity = new CustomActivityTwoPercentGiveAmountAddEntity();
                entity.setActivityId(customActivityTwoPercentGiveRecordView.getActivityId());
                entity.setCustomId(customActivityTwoPercentGiveRecordView.getCustomId());
                entity.setAgentId(customActivityTwoPercentGiveRecordView.getAgentId());
                entity.setCId(customActivityTwoPercentGiveRecordView.getCId());
                entity.setName(customActivityTwoPercentGiveRecordView.getName());
                entity.setPlatform(customActivityTwoPercentGiveRecordView.getPlatform());
                entity.setLogin(customActivityTwoPercentGiveRecordView.getLogin());
                entity.setCurrency(customActivityTwoPercentGiveRecordView.getCurrency());
                // The balance is evened in full, and as much credit is taken back, but no more than
                // the credit. A balance of -12 gives a balance of 12 and a credit of -12; with a
                // credit of 10 the credit is -10.
                entity.setBalance(new BigDecimal(customActivityTwoPercentGiveRecordView.getBalance().toString()).negate());
                // The float passes through its decimal text, so the BigDecimal holds the printed
                // value, not the float's binary expansion.
                entity.setCredit(new BigDecimal(creditDeduction.toString()));
                entities.add(entity);
            }
            // All entries are saved in one call, inside this method's transaction.
            customActivityTwoPercentGiveAmountService.save(entities);
        }
    }

    @JmsListener(destination = CUSTOM_ACTIVITY_TWO_PERCENT_RECORD_GIVE_CREDIT)
    @Transactional(rollbackFor = Exception.class)
    public void callbackCredit(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_CREDIT,content:%s", content));
        // The message body is parsed as a FinanceDepositGiveTable; only its giveContent is used
        // here.
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_CREDIT,callbackEntity is null");
            return;
        }
        if (Strings.isNullOrEmpty(callbackEntity.getGiveContent())) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_CREDIT,giveContent is null:" + content);
            return;
        }
        // giveContent 格式为 "说明:记录id"
        String[] spString = callbackEntity.getGiveContent().split(":");
        // Text with no colon gives one element and is logged and dropped instead of throwing.
        if (spString.length < 2) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_CREDIT,giveContent error:" + content);
            return;
        }
        // The part after the first colon must be a whole number: content built as ending in ":42"
        // yields id 42. Non-numeric text makes parseLong throw NumberFormatException out of the
        // listener.
        Long id = Long.parseLong(spString[1]);
        CustomActivityTwoPercentGiveRecordTable customActivityHundredTable = customActivityTwoPercentGiveRecordRepository.findFirstById(id);
        // An unknown id is only logged, so the message is consumed without any change.
        if (customActivityHundredTable == null) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_CREDIT,CustomActivityTwoPercentGiveRecordTable is null:" + content);
            return;
        }
        // Completion is set whatever the earlier status was, and a repeated message sets it again.
        customActivityHundredTable.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityTwoPercentGiveRecordRepository.save(customActivityHundredTable);
    }

    /**
     * 赠送信用
     */
    private void giveAmount(List<CustomActivityTwoPercentGiveRecordTable> tables, int giveType) throws ServiceException {
        // A null or empty list makes no remote call.
        if (tables != null && tables.size() > 0) {
            List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(tables.size());
            FinanceDepositGiveAddEntity financeDepositGiveAddEntity;
            for (CustomActivityTwoPercentGiveRecordTable table : tables) {
                financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
                financeDepositGiveAddEntity.setCustomId(table.getCustomId());
                financeDepositGiveAddEntity.setLogin(table.getLogin());
                // The give type comes from the caller, so the same list builder serves any grant
                // type.
                financeDepositGiveAddEntity.setType(giveType);
                financeDepositGiveAddEntity.setAmount(table.getAmountGive());
                // The record id follows the colon, which is the form callbackCredit splits on to
                // find the record when the finance service reports back.
                financeDepositGiveAddEntity.setGiveContent(String.valueOf("20%入金赠金赠送信用:" + table.getId()));
                financeDepositGiveAddEntity.setNote(CUSTOM_ACTIVITY_TWO_PERCENT_RECORD_GIVE_CREDIT);
                entities.add(financeDepositGiveAddEntity);
            }
            giveAmount(entities);
        }
    }

    /**
     * Sets the activity source, the USD currency and a null credit limit on every entity,
     * overwriting any earlier values, then sends the whole list in one request. A null result or
     * any code other than 200 is logged and thrown as system_error, which rolls back the calling
     * transaction.
     */
    private void giveAmount(List<FinanceDepositGiveAddEntity> entities) throws ServiceException {
        for (FinanceDepositGiveAddEntity entity : entities) {
            entity.setGiveSource(FinanceGiveEnum.ACTIVITY);
            entity.setCurrency("USD");
            entity.setCreditLimit(null);
        }
        BaseResultDto resultDto = financeDepositGiveFeignService.adds(entities);
        if (resultDto == null || resultDto.getCode() != 200) {
            log.error("/finance/deposit/give/activity/adds error:" + JSON.toJSONString(resultDto));
            throw ServiceException.exception("system_error");
        }
        if (resultDto.getCode() != 200) {
            throw ServiceException.exception(resultDto.getMsg());
        }
    }

    /**
     * Builds one negated-credit entry per completed view. One view in any other status aborts the
     * whole batch with a retry-later error, a null credit is treated as zero, and views with a
     * negative credit are skipped. Returns null for a null or empty input, so callers check the
     * list before calling.
     */
    private List<CustomActivityTwoPercentGiveAmountAddEntity> createCustomActivityTwoPercentGiveAmountAddEntity(List<CustomActivityTwoPercentGiveRecordView> customActivityTwoPercentGiveRecordViews, boolean isNegativeBalanceZero) throws ServiceException {
        if (customActivityTwoPercentGiveRecordViews != null && customActivityTwoPercentGiveRecordViews.size() > 0) {
            List<CustomActivityTwoPercentGiveAmountAddEntity> entities = new ArrayList<>(customActivityTwoPercentGiveRecordViews.size());
            for (CustomActivityTwoPercentGiveRecordView customActivityTwoPercentGiveRecordView : customActivityTwoPercentGiveRecordViews) {
                if (!(Constants.MANAGER_COMPLETED_STATUS.equals(customActivityTwoPercentGiveRecordView.getCreditStatus()))) {
                    throw ServiceException.exception("赠金处理中，稍后重试");
                }
                if (customActivityTwoPercentGiveRecordView.getCredit() == null) {
                    customActivityTwoPercentGiveRecordView.setCredit(0f);
                }
                // Besides negative credits, a NaN credit is also skipped, because every comparison
                // with NaN is false.
                if (!(customActivityTwoPercentGiveRecordView.getCredit() >= 0)) {
                    continue;
                }
                CustomActivityTwoPercentGiveAmountAddEntity entity = new CustomActivityTwoPercentGiveAmountAddEntity();
                entity.setActivityId(customActivityTwoPercentGiveRecordView.getActivityId());
                entity.setCustomId(customActivityTwoPercentGiveRecordView.getCustomId());
                entity.setAgentId(customActivityTwoPercentGiveRecordView.getAgentId());
                entity.setCId(customActivityTwoPercentGiveRecordView.getCId());
                entity.setName(customActivityTwoPercentGiveRecordView.getName());
                entity.setPlatform(customActivityTwoPercentGiveRecordView.getPlatform());
                entity.setLogin(customActivityTwoPercentGiveRecordView.getLogin());
                entity.setCurrency(customActivityTwoPercentGiveRecordView.getCurrency());
                // A null balance is treated as zero, so its entry gets a zero balance.
                if (customActivityTwoPercentGiveRecordView.getBalance() == null) {
                    customActivityTwoPercentGiveRecordView.setBalance(0F);
                }
                //余额为<0则取负,否则为0
                if (customActivityTwoPercentGiveRecordView.getBalance() < 0) {
                    if (isNegativeBalanceZero) {
                        entity.setBalance(new BigDecimal(customActivityTwoPercentGiveRecordView.getBalance().toString()).negate());
                    } else {
                        entity.setBalance(BigDecimal.ZERO);
                    }
                } else {
                    entity.setBalance(BigDecimal.ZERO);
                }
                // The credit is recorded negated, so a credit of 20 becomes -20. The float goes
                // through its decimal text, so 0.1f becomes 0.1.
                entity.setCredit(new BigDecimal(customActivityTwoPercentGiveRecordView.getCredit().toString()).negate());
                entities.add(entity);
            }
            // The list may be empty when every view had a negative credit, and the amount service
            // is still called with it.
            return entities;
        }
        return null;
    }

}
