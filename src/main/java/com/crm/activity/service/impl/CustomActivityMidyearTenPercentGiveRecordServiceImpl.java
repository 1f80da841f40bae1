/*
 * Manages mid-year ten-percent give records. A saved record starts pending, and a job every 30
 * seconds marks pending records as processing and sends their gift amounts as credit to the
 * finance deposit-give service in one batch. A JMS callback then reads the record id from the give
 * content and marks that record completed. Cancelling an activity, and a zeroing job every 5
 * minutes, turn completed records into balance and credit adjustments saved through the
 * give-amount service. Cancelling fails while any matched record is not completed. Every
 * transactional method here rolls back on any exception.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.CustomActivityMidyearTenPercentGiveRecordMapper;
import com.crm.activity.dao.repository.CustomActivityMidyearTenPercentGiveRecordRepository;
import com.crm.activity.service.CustomActivityMidyearTenPercentGiveAmountService;
import com.crm.activity.service.CustomActivityMidyearTenPercentGiveRecordService;
import com.crm.activity.service.FinanceDepositGiveFeignService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.custom.activity.midyear.ten.percent.give.record.CustomActivityMidyearTenPercentGiveRecordDto;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.amount.CustomActivityMidyearTenPercentGiveAmountAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.record.CustomActivityMidyearTenPercentGiveRecordDeleteEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityMidyearTenPercentGiveRecordTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityMidyearTenPercentGiveRecordView;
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

@Service
public class CustomActivityMidyearTenPercentGiveRecordServiceImpl implements CustomActivityMidyearTenPercentGiveRecordService {

    private final static Logger log = Logger.getLogger(CustomActivityMidyearTenPercentGiveRecordServiceImpl.class);
    /**
     * Used both as the JMS destination the callback listens on and as the note on each outgoing
     * give request, so renaming it changes both.
     */
    private final static String CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_RECORD_GIVE_CREDIT = "CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT.RECORD.GIVE_CREDIT";

    @Autowired
    private CustomActivityMidyearTenPercentGiveRecordRepository customActivityMidyearTenPercentGiveRecordRepository;
    @Autowired
    private CustomActivityMidyearTenPercentGiveRecordMapper customActivityMidyearTenPercentGiveRecordMapper;
    @Autowired
    private CustomActivityMidyearTenPercentGiveAmountService customActivityMidyearTenPercentGiveAmountService;
    /**
     * Remote finance service; each scheduled give run makes one batch call to it for all pending
     * records.
     */
    @Autowired
    private FinanceDepositGiveFeignService financeDepositGiveFeignService;

    /**
     * Stores a new record for one login in an activity. Customer fields come from the add entity,
     * and the gift and initial credit come from the caller. The status starts pending, so the next
     * automaticGiveAmount run sends its credit.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void save(CustomActivityMidyearTenPercentGiveAddEntity entity, Long activityId, BigDecimal giveAmount, BigDecimal creditInitialAmount) throws ServiceException {
        CustomActivityMidyearTenPercentGiveRecordTable table = new CustomActivityMidyearTenPercentGiveRecordTable();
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
        customActivityMidyearTenPercentGiveRecordRepository.save(table);
    }

    /**
     * Deletes the records whose ids are found. Ids that match nothing are ignored as long as at
     * least one id matches. The not-found exception is thrown only when no id matches at all.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delete(CustomActivityMidyearTenPercentGiveRecordDeleteEntity entity) throws ServiceException {
        List<CustomActivityMidyearTenPercentGiveRecordTable> tables = customActivityMidyearTenPercentGiveRecordRepository.findAllByIdIn(entity.getIds());
        if (tables != null && tables.size() > 0) {
            customActivityMidyearTenPercentGiveRecordRepository.delete(tables);
        } else {
            throw ServiceException.exception("info_not_found");
        }
    }

    /**
     * Throws info_not_found for an unknown id; otherwise returns a DTO copied by transform.
     */
    @Override
    public CustomActivityMidyearTenPercentGiveRecordDto searchSingle(Long id) throws ServiceException {
        CustomActivityMidyearTenPercentGiveRecordTable table = customActivityMidyearTenPercentGiveRecordRepository.getFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(table);
    }

    /**
     * Cancels one activity with the flag set to false, so a negative balance is saved as zero
     * while the credit is still reversed.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void cancelActivity(Long activityId) throws ServiceException {
        List<CustomActivityMidyearTenPercentGiveRecordView> customActivityMidyearTenPercentGiveRecordViews = customActivityMidyearTenPercentGiveRecordMapper.getCancelActivityLoginByActivityId(activityId);
        if (customActivityMidyearTenPercentGiveRecordViews != null && customActivityMidyearTenPercentGiveRecordViews.size() > 0) {
            List<CustomActivityMidyearTenPercentGiveAmountAddEntity> entities = createCustomActivityMidyearTenPercentGiveAmountAddEntity(customActivityMidyearTenPercentGiveRecordViews, false);
            customActivityMidyearTenPercentGiveAmountService.save(entities);
        }
    }

    /**
     * Works like the single-activity cancel but lets the caller choose the flag. True saves a
     * negative balance as its positive amount; false saves zero. If any record is not yet
     * completed, the builder throws before anything is saved, so no activity in the list is
     * cancelled.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void cancelActivity(List<Long> activityIds, boolean isNegativeBalanceZero) throws ServiceException {

        List<CustomActivityMidyearTenPercentGiveRecordView> customActivityMidyearTenPercentGiveRecordViews = customActivityMidyearTenPercentGiveRecordMapper.getCancelActivityLoginByActivityIds(activityIds);
        if (customActivityMidyearTenPercentGiveRecordViews != null && customActivityMidyearTenPercentGiveRecordViews.size() > 0) {
            List<CustomActivityMidyearTenPercentGiveAmountAddEntity> entities = createCustomActivityMidyearTenPercentGiveAmountAddEntity(customActivityMidyearTenPercentGiveRecordViews, isNegativeBalanceZero);
            customActivityMidyearTenPercentGiveAmountService.save(entities);
        }
    }

    /**
     * Only checks existence and returns true when at least one record matches both the activity
     * and the login.
     */
    @Override
    public boolean getByActivityIdAndLogin(Long activityId, Long login) throws ServiceException {
        return customActivityMidyearTenPercentGiveRecordRepository.existsByActivityIdAndLogin(activityId, login);
    }

    /**
     * Reads through the mapper rather than the repository and returns the list as the mapper gives
     * it.
     */
    @Override
    public List<CustomActivityMidyearTenPercentGiveRecordTable> getAllByActivityId(Long activityId) throws ServiceException {
        List<CustomActivityMidyearTenPercentGiveRecordTable> tables = customActivityMidyearTenPercentGiveRecordMapper.getAllByActivityId(activityId);
        return tables;
    }

    /**
     * Copies same-named properties from the table row to a new DTO. Properties without a match on
     * both sides keep their defaults.
     */
    private CustomActivityMidyearTenPercentGiveRecordDto transform(CustomActivityMidyearTenPercentGiveRecordTable table) {
        CustomActivityMidyearTenPercentGiveRecordDto dto = new CustomActivityMidyearTenPercentGiveRecordDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    /**
     * Runs 30 seconds after the previous run finishes. Pending records are marked processing
     * before their credit is sent. There is no explicit save, so the new status persists only if
     * the loaded records are managed by this transaction. If the finance call throws, the rollback
     * leaves them pending for the next run.
     */
    @Scheduled(fixedDelay = 30 * 1000)
    @Transactional(rollbackFor = Exception.class)
    public void automaticGiveAmount() throws ServiceException {
        List<CustomActivityMidyearTenPercentGiveRecordTable> tables = customActivityMidyearTenPercentGiveRecordRepository.findAllByCreditStatus(Constants.MANAGER_PENDING_STATUS);
        for (CustomActivityMidyearTenPercentGiveRecordTable table : tables) {
            table.setCreditStatus(Constants.MANAGER_PROCESSING_STATUS);
        }
        giveAmount(tables, Constants.MANAGER_CREDIT);
    }

    /**
     * Runs 5 minutes after the previous run finishes. Each view becomes an adjustment that offsets
     * its balance and takes back at most its credit.
     */
    @Scheduled(fixedDelay = 300 * 1000)
    @Transactional(rollbackFor = Exception.class)
    public void automaticZero() throws ServiceException {
        List<CustomActivityMidyearTenPercentGiveRecordView> customActivityMidyearTenPercentGiveRecordViews = customActivityMidyearTenPercentGiveRecordMapper.getZeroActivityLogin();
        if (customActivityMidyearTenPercentGiveRecordViews != null && customActivityMidyearTenPercentGiveRecordViews.size() > 0) {
            List<CustomActivityMidyearTenPercentGiveAmountAddEntity> entities = new ArrayList<>(customActivityMidyearTenPercentGiveRecordViews.size());
            for (CustomActivityMidyearTenPercentGiveRecordView customActivityMidyearTenPercentGiveRecordView : customActivityMidyearTenPercentGiveRecordViews) {
                // A view is skipped only when it is both not completed and without a credit. A
                // completed view, or a processing view that has a credit of 10, goes on.
                if (!Constants.MANAGER_COMPLETED_STATUS.equals(customActivityMidyearTenPercentGiveRecordView.getCreditStatus()) && customActivityMidyearTenPercentGiveRecordView.getCredit() == null) {
                    continue;
                }
                // The deduction starts as the balance and is replaced by the negated credit only
                // when the debt exceeds the credit. For example, a balance of 5 with credit 10
                // keeps 5, giving an entity balance of -5 and credit 5.
                Double creditDeduction = customActivityMidyearTenPercentGiveRecordView.getBalance();
                if (customActivityMidyearTenPercentGiveRecordView.getBalance() * -1 > customActivityMidyearTenPercentGiveRecordView.getCredit()) {
                    creditDeduction = -customActivityMidyearTenPercentGiveRecordView.getCredit();
                }
                CustomActivityMidyearTenPercentGiveAmountAddEntity entity = new CustomActivityMidyearTenPercentGiveAmountAddEntity();
                entity.setActivityId(customActivityMidyearTenPercentGiveRecordView.getActivityId());
                entity.setCustomId(customActivityMidyearTenPercentGiveRecordView.getCustomId());
                entity.setAgentId(customActivityMidyearTenPercentGiveRecordView.getAgentId());
                entity.setCId(customActivityMidyearTenPercentGiveRecordView.getCId());
                entity.setName(customActivityMidyearTenPercentGiveRecordView.getName());
                entity.setPlatform(customActivityMidyearTenPercentGiveRecordView.getPlatform());
                entity.setLogin(customActivityMidyearTenPercentGiveRecordView.getLogin());
                entity.setCurrency(customActivityMidyearTenPercentGiveRecordView.getCurrency());
                // Balance is negated into balance and copied into credit, capped at the credit, e.g.
                // balance -20 gives balance 20 and credit -20; with a credit of 10 the credit is -10.
                entity.setBalance(BigDecimal.valueOf(customActivityMidyearTenPercentGiveRecordView.getBalance()).negate());
                entity.setCredit(BigDecimal.valueOf(creditDeduction));
                entities.add(entity);
            }
            // Saves all adjustments in one call; if every view was skipped, an empty list is
            // passed.
            customActivityMidyearTenPercentGiveAmountService.save(entities);
        }
    }

    /**
     * Handles the finance service's reply for a single give. The message is JSON of a deposit-give
     * row whose give content has the record id after a colon, as built in giveAmount. Null, empty,
     * malformed or unmatched messages are logged and dropped without throwing.
     */
    @JmsListener(destination = CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_RECORD_GIVE_CREDIT)
    @Transactional(rollbackFor = Exception.class)
    public void callbackCredit(String content) throws Exception {
        // Logs the raw message before parsing, so a payload that fails to parse can still be
        // traced.
        log.info(String.format("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_GIVE_CREDIT,content:%s", content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_GIVE_CREDIT,callbackEntity is null");
            return;
        }
        if (Strings.isNullOrEmpty(callbackEntity.getGiveContent())) {
            log.error("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_GIVE_CREDIT,giveContent is null:" + content);
            return;
        }
        // Splitting on the colon puts the id at index 1, and any further parts are ignored. A
        // content such as "x:" splits into one element because Java drops trailing empty strings,
        // so it is rejected here.
        String[] spString = callbackEntity.getGiveContent().split(":");
        if (spString.length < 2) {
            log.error("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_GIVE_CREDIT,giveContent error:" + content);
            return;
        }
        // A non-numeric id throws NumberFormatException. That exception leaves the listener and
        // rolls back this transaction.
        Long id = Long.parseLong(spString[1]);
        CustomActivityMidyearTenPercentGiveRecordTable customActivityHundredTable = customActivityMidyearTenPercentGiveRecordRepository.findFirstById(id);
        if (customActivityHundredTable == null) {
            log.error("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_GIVE_CREDIT,CustomActivityMidyearTenPercentGiveRecordTable is null:" + content);
            return;
        }
        // A repeated message for the same id sets the same completed status again, so a duplicate
        // ends in the same state.
        customActivityHundredTable.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityMidyearTenPercentGiveRecordRepository.save(customActivityHundredTable);
    }

    /**
     * Builds one finance give request per record, using the record's gift amount and the given
     * type. The give content is a fixed prefix, a colon and the record id, which callbackCredit
     * parses back, so the prefix must not contain a colon. Null or empty input sends nothing.
     */
    private void giveAmount(List<CustomActivityMidyearTenPercentGiveRecordTable> tables, int giveType) throws ServiceException {
        if (tables != null && tables.size() > 0) {
            List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(tables.size());
            for (CustomActivityMidyearTenPercentGiveRecordTable table : tables) {
                FinanceDepositGiveAddEntity financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
                financeDepositGiveAddEntity.setCustomId(table.getCustomId());
                financeDepositGiveAddEntity.setLogin(table.getLogin());
                financeDepositGiveAddEntity.setType(giveType);
                financeDepositGiveAddEntity.setAmount(table.getAmountGive());
                financeDepositGiveAddEntity.setGiveContent(String.valueOf("年中入金赠金赠送信用:" + table.getId()));
                financeDepositGiveAddEntity.setNote(CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_RECORD_GIVE_CREDIT);
                entities.add(financeDepositGiveAddEntity);
            }
            giveAmount(entities);
        }
    }

    /**
     * Fills the fields shared by every request (activity source, USD, no credit limit) and sends
     * the whole batch in one remote call. A null result or any code other than 200 is logged and
     * thrown as system_error, which rolls back the calling transaction.
     */
    private void giveAmount(List<FinanceDepositGiveAddEntity> entities) throws ServiceException {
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
            log.error("/finance/deposit/give/activity/adds error:" + (JSON.toJSONString(resultDto)));
            throw ServiceException.exception("system_error");
        }
    }

    /**
     * Turns completed views into reversal entries. A single view that is not completed aborts the
     * whole build with an exception. Views with negative credit are skipped; the rest get their
     * credit negated, so credit 50 becomes -50. Returns null for null or empty input, which both
     * callers avoid by checking first.
     */
    private List<CustomActivityMidyearTenPercentGiveAmountAddEntity> createCustomActivityMidyearTenPercentGiveAmountAddEntity(List<CustomActivityMidyearTenPercentGiveRecordView> customActivityMidyearTenPercentGiveRecordViews, boolean isNegativeBalanceZero) throws ServiceException {
        if (customActivityMidyearTenPercentGiveRecordViews != null && customActivityMidyearTenPercentGiveRecordViews.size() > 0) {
            List<CustomActivityMidyearTenPercentGiveAmountAddEntity> entities = new ArrayList<>(customActivityMidyearTenPercentGiveRecordViews.size());
            for (CustomActivityMidyearTenPercentGiveRecordView customActivityMidyearTenPercentGiveRecordView : customActivityMidyearTenPercentGiveRecordViews) {
                if (!Constants.MANAGER_COMPLETED_STATUS.equals(customActivityMidyearTenPercentGiveRecordView.getCreditStatus())) {
                    throw ServiceException.exception("赠金处理中，稍后重试");
                }
                if (customActivityMidyearTenPercentGiveRecordView.getCredit() >= 0) {
                    CustomActivityMidyearTenPercentGiveAmountAddEntity entity = new CustomActivityMidyearTenPercentGiveAmountAddEntity();
                    entity.setActivityId(customActivityMidyearTenPercentGiveRecordView.getActivityId());
                    entity.setCustomId(customActivityMidyearTenPercentGiveRecordView.getCustomId());
                    entity.setAgentId(customActivityMidyearTenPercentGiveRecordView.getAgentId());
                    entity.setCId(customActivityMidyearTenPercentGiveRecordView.getCId());
                    entity.setName(customActivityMidyearTenPercentGiveRecordView.getName());
                    entity.setPlatform(customActivityMidyearTenPercentGiveRecordView.getPlatform());
                    entity.setLogin(customActivityMidyearTenPercentGiveRecordView.getLogin());
                    entity.setCurrency(customActivityMidyearTenPercentGiveRecordView.getCurrency());
                    // The view's balance is used only when it is negative and the flag is true, so
                    // -30 becomes 30. With the flag false, or with a balance of zero or more, the
                    // saved balance is zero.
                    if (customActivityMidyearTenPercentGiveRecordView.getBalance() < 0) {
                        if (isNegativeBalanceZero) {
                            entity.setBalance(BigDecimal.valueOf(customActivityMidyearTenPercentGiveRecordView.getBalance()).negate());
                        } else {
                            entity.setBalance(BigDecimal.ZERO);
                        }
                    } else {
                        entity.setBalance(BigDecimal.ZERO);
                    }
                    entity.setCredit(BigDecimal.valueOf(customActivityMidyearTenPercentGiveRecordView.getCredit()).negate());
                    entities.add(entity);
                }
            }
            return entities;
        } else {
            return null;
        }
    }
}
