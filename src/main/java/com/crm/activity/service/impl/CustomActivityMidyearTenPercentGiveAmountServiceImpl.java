/*
 * Records credit and balance amounts to grant per customer login and delivers them through the
 * finance deposit-give client. Each amount has its own status, which moves from pending to
 * processing to completed. Saving marks a non-zero amount pending and a null or zero one
 * completed, then giveAmount turns pending parts into give requests, marks them processing and
 * sends them after the transaction commits. If sending fails, those parts go back to pending in a
 * fresh transaction. A job every 30 seconds resends rows with any pending part, and two JMS
 * listeners read the row id from each request's give content and mark that part completed.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.CustomActivityMidyearTenPercentGiveAmountMapper;
import com.crm.activity.dao.repository.CustomActivityMidyearTenPercentGiveAmountRepository;
import com.crm.activity.service.CustomActivityMidyearTenPercentGiveAmountService;
import com.crm.activity.service.FinanceDepositGiveFeignService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.amount.CustomActivityMidyearTenPercentGiveAmountAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityMidyearTenPercentGiveAmountTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * 中期10%活动待给金额
 */
@Service
public class CustomActivityMidyearTenPercentGiveAmountServiceImpl implements CustomActivityMidyearTenPercentGiveAmountService {
    private static final Logger log = Logger.getLogger(CustomActivityMidyearTenPercentGiveAmountServiceImpl.class);
    /**
     * Each name is both the JMS destination that one listener below consumes and the note put on
     * give requests of the matching type, credit or balance.
     */
    private static final String CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_AMOUNT_GIVE_CREDIT = "CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT.AMOUNT.GIVE_CREDIT";
    private static final String CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_AMOUNT_GIVE_BALANCE = "CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT.AMOUNT.GIVE_BALANCE";
    @Autowired
    private CustomActivityMidyearTenPercentGiveAmountRepository customActivityMidyearTenPercentGiveAmountRepository;
    @Autowired
    private CustomActivityMidyearTenPercentGiveAmountMapper customActivityMidyearTenPercentGiveAmountMapper;
    @Autowired
    private FinanceDepositGiveFeignService financeDepositGiveFeignService;
    /**
     * Used only to open the separate transaction that writes statuses back after a failed send,
     * when the caller's transaction has already committed.
     */
    @Autowired
    private PlatformTransactionManager transactionManager;

    /**
     * Statuses are decided and the row is saved before giveAmount runs, because each give request
     * carries the row id, which the callbacks parse to find the row again.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(CustomActivityMidyearTenPercentGiveAmountAddEntity entity) throws ServiceException {
        CustomActivityMidyearTenPercentGiveAmountTable table = new CustomActivityMidyearTenPercentGiveAmountTable();
        BeanUtils.copyProperties(entity, table);
        // compareTo is used rather than equals, so 0 and 0.00 both count as zero. Example: credit
        // 100 and balance 0.00 give credit pending and balance completed, so only a credit request
        // is built. A non-zero negative amount is also pending.
        if (table.getCredit() != null && table.getCredit().compareTo(new BigDecimal(0L)) != 0) {
            table.setCreditStatus(Constants.MANAGER_PENDING_STATUS);
        } else {
            table.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
        }
        if (table.getBalance() != null && table.getBalance().compareTo(new BigDecimal(0L)) != 0) {
            table.setBalanceStatus(Constants.MANAGER_PENDING_STATUS);
        } else {
            table.setBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
        }
        customActivityMidyearTenPercentGiveAmountRepository.save(table);
        this.giveAmount(table);
    }

    /**
     * Applies the same status rules as the single save, but saves all rows in one call and passes
     * them to giveAmount together, so one client call covers the whole batch. A null or empty list
     * does nothing.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(List<CustomActivityMidyearTenPercentGiveAmountAddEntity> entities) throws ServiceException {
        List<CustomActivityMidyearTenPercentGiveAmountTable> tables;
        if (entities != null && entities.size() > 0) {
            tables = new ArrayList<>(entities.size());
            for (CustomActivityMidyearTenPercentGiveAmountAddEntity entity : entities) {
                CustomActivityMidyearTenPercentGiveAmountTable table = new CustomActivityMidyearTenPercentGiveAmountTable();
                BeanUtils.copyProperties(entity, table);
                if (table.getCredit() != null && table.getCredit().compareTo(new BigDecimal(0L)) != 0) {
                    table.setCreditStatus(Constants.MANAGER_PENDING_STATUS);
                } else {
                    table.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
                }
                if (table.getBalance() != null && table.getBalance().compareTo(new BigDecimal(0L)) != 0) {
                    table.setBalanceStatus(Constants.MANAGER_PENDING_STATUS);
                } else {
                    table.setBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
                }
                tables.add(table);
            }
            customActivityMidyearTenPercentGiveAmountRepository.save(tables);
            giveAmount(tables);
        }
    }

    /**
     * 30s同步依次
     */
    @Scheduled(fixedDelay = 1000 * 30)
    @Transactional(rollbackFor = Exception.class)
    public void automaticAmount() throws ServiceException {
        // fixedDelay counts 30 seconds from the end of the previous run, so runs never overlap.
        // Rows with either status pending are picked up, but giveAmount builds requests only for
        // the pending part: a row with completed credit and pending balance resends just the
        // balance. Rows left in processing are not selected here.
        List<CustomActivityMidyearTenPercentGiveAmountTable> tables = customActivityMidyearTenPercentGiveAmountRepository.findAllByCreditStatusOrBalanceStatus(Constants.MANAGER_PENDING_STATUS, Constants.MANAGER_PENDING_STATUS);
        this.giveAmount(tables);
    }

    @JmsListener(destination = CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_AMOUNT_GIVE_CREDIT)
    @Transactional(rollbackFor = Exception.class)
    public void callbackCredit(String content) throws Exception {
        // Expects the JSON of a deposit-give record whose give content is the text built in
        // createFinanceDepositGiveAddEntity, then ':' and the row id. A null payload, empty give
        // content, content without a colon and an unknown id are each logged and dropped without
        // throwing. A non-numeric id part makes parseLong throw out of the listener.
        log.info(String.format("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_AMOUNT_GIVE_CREDIT,content:%s", content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_AMOUNT_GIVE_CREDIT,callbackEntity is null");
            return;
        }
        if (Strings.isNullOrEmpty(callbackEntity.getGiveContent())) {
            log.error("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_AMOUNT_GIVE_CREDIT,giveContent is null:" + content);
            return;
        }
        String[] spString = callbackEntity.getGiveContent().split(":");
        if (spString.length < 2) {
            log.error("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_AMOUNT_GIVE_CREDIT,giveContent error:" + content);
            return;
        }
        // Example: content ending in ':42' splits into two parts, and the second part, 42, is the
        // row id.
        Long id = Long.parseLong(spString[1]);
        CustomActivityMidyearTenPercentGiveAmountTable table = customActivityMidyearTenPercentGiveAmountRepository.findFirstById(id);
        if (table == null) {
            log.error("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_GIVE_CREDIT,CustomActivityMidyearTenPercentGiveRecordTable is null:" + content);
            return;
        }
        // Only the credit status changes, so credit and balance complete independently of each
        // other.
        table.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityMidyearTenPercentGiveAmountRepository.save(table);
    }

    @JmsListener(destination = CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_AMOUNT_GIVE_BALANCE)
    @Transactional(rollbackFor = Exception.class)
    public void callbackBalance(String content) throws Exception {
        // Uses the same parsing and drop rules as callbackCredit, applied to the balance status.
        log.info(String.format("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_AMOUNT_GIVE_BALANCE,content:%s", content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_AMOUNT_GIVE_BALANCE,callbackEntity is null");
            return;
        }
        if (Strings.isNullOrEmpty(callbackEntity.getGiveContent())) {
            log.error("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_AMOUNT_GIVE_BALANCE,giveContent is null:" + content);
            return;
        }
        String[] spString = callbackEntity.getGiveContent().split(":");
        if (spString.length < 2) {
            log.error("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_AMOUNT_GIVE_BALANCE,giveContent error:" + content);
            return;
        }
        Long id = Long.parseLong(spString[1]);
        CustomActivityMidyearTenPercentGiveAmountTable table = customActivityMidyearTenPercentGiveAmountRepository.findFirstById(id);
        if (table == null) {
            log.error("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_AMOUNT_GIVE_BALANCE,CustomActivityMidyearTenPercentGiveRecordTable is null:" + content);
            return;
        }
        table.setBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityMidyearTenPercentGiveAmountRepository.save(table);
    }

    /**
     * Wraps one row in a list so the single and batch paths share the same send logic.
     */
    private void giveAmount(CustomActivityMidyearTenPercentGiveAmountTable table) throws ServiceException {
        giveAmount(Collections.singletonList(table));
    }

    private void giveAmount(final List<CustomActivityMidyearTenPercentGiveAmountTable> tables) throws ServiceException {
        if (tables == null || tables.size() <= 0) {
            return;
        }
        final List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(tables.size());
        List<FinanceDepositGiveAddEntity> financeDepositGiveAddEntities;
        for (CustomActivityMidyearTenPercentGiveAmountTable table : tables) {
            financeDepositGiveAddEntities = createFinanceDepositGiveAddEntity(table);
            if (financeDepositGiveAddEntities != null && financeDepositGiveAddEntities.size() > 0) {
                entities.addAll(financeDepositGiveAddEntities);
            }
        }
        if (entities.size() <= 0) {
            return;
        }
        // The request is sent only after the saving transaction commits, so the callbacks can find the rows.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            @Override
            public void afterCommit() {
                // A client exception is logged and leaves resultDto null, so it is handled the
                // same way as a reply whose code is not 200.
                BaseResultDto resultDto = null;
                try {
                    resultDto = financeDepositGiveFeignService.adds(entities);
                } catch (Exception e) {
                    log.error("/finance/deposit/give/activity/adds error", e);
                }
                if (resultDto == null || resultDto.getCode() != 200) {
                    log.error("/finance/deposit/give/activity/adds error:" + JSON.toJSONString(resultDto));
                    // Every row in the list that is still processing goes back to pending so the
                    // scheduled job sends it again; completed parts are left alone.
                    for (CustomActivityMidyearTenPercentGiveAmountTable table : tables) {
                        if (Constants.MANAGER_PROCESSING_STATUS.equals(table.getCreditStatus())) {
                            table.setCreditStatus(Constants.MANAGER_PENDING_STATUS);
                        }
                        if (Constants.MANAGER_PROCESSING_STATUS.equals(table.getBalanceStatus())) {
                            table.setBalanceStatus(Constants.MANAGER_PENDING_STATUS);
                        }
                    }
                    // REQUIRES_NEW is needed because the original transaction has already
                    // committed when afterCommit runs, so these status changes need a transaction
                    // of their own to be written.
                    TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager);
                    transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
                    transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(TransactionStatus status) {
                            customActivityMidyearTenPercentGiveAmountRepository.save(tables);
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds up to two requests for one row, credit first and then balance, one for each pending
     * part, and moves each of those parts to processing, so a second call on the same row builds
     * nothing. Example: row 7 with credit pending and balance completed gives one credit request
     * for the credit amount, whose give content ends in ':7', and leaves credit processing.
     */
    private List<FinanceDepositGiveAddEntity> createFinanceDepositGiveAddEntity(CustomActivityMidyearTenPercentGiveAmountTable table) throws ServiceException {
        List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(2);
        FinanceDepositGiveAddEntity financeDepositGiveAddEntity;
        if (Constants.MANAGER_PENDING_STATUS.equals(table.getCreditStatus())) {
            financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
            financeDepositGiveAddEntity.setCustomId(table.getCustomId());
            financeDepositGiveAddEntity.setLogin(table.getLogin());
            financeDepositGiveAddEntity.setType(Constants.MANAGER_CREDIT);
            financeDepositGiveAddEntity.setAmount(table.getCredit());
            financeDepositGiveAddEntity.setGiveContent(String.valueOf("账号补零操作扣除信用金:" + table.getId()));
            // The note carries the credit destination name; the balance request below carries the
            // balance name instead.
            financeDepositGiveAddEntity.setNote(CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_AMOUNT_GIVE_CREDIT);
            financeDepositGiveAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
            financeDepositGiveAddEntity.setCurrency(table.getCurrency());
            financeDepositGiveAddEntity.setCreditLimit(null);
            entities.add(financeDepositGiveAddEntity);
            table.setCreditStatus(Constants.MANAGER_PROCESSING_STATUS);
        }
        if (Constants.MANAGER_PENDING_STATUS.equals(table.getBalanceStatus())) {
            financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
            financeDepositGiveAddEntity.setCustomId(table.getCustomId());
            financeDepositGiveAddEntity.setLogin(table.getLogin());
            financeDepositGiveAddEntity.setType(Constants.MANAGER_BALANCE);
            financeDepositGiveAddEntity.setAmount(table.getBalance());
            financeDepositGiveAddEntity.setGiveContent(String.valueOf("账号补零操作补零余额:" + table.getId()));
            financeDepositGiveAddEntity.setNote(CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_AMOUNT_GIVE_BALANCE);
            financeDepositGiveAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
            financeDepositGiveAddEntity.setCurrency(table.getCurrency());
            financeDepositGiveAddEntity.setCreditLimit(null);
            entities.add(financeDepositGiveAddEntity);
            table.setBalanceStatus(Constants.MANAGER_PROCESSING_STATUS);
        }
        return entities;
    }
}
