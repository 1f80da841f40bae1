/*
 * Records two-percent activity grants, each with a credit amount and a balance amount, and sends
 * the nonzero sides to a finance service. Each side keeps its own status: pending, processing once
 * sent, completed once confirmed, and -1 for a balance held back until its credit is confirmed.
 * The save methods and a scheduler hand pending sides to giveAmount, which marks them processing
 * and calls the finance service only after the surrounding transaction commits. Two JMS listeners
 * take the confirmations, find the row by the id carried in giveContent and complete the matching
 * side; the credit listener also releases a held balance.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.CustomActivityTwoPercentGiveAmountMapper;
import com.crm.activity.dao.repository.CustomActivityTwoPercentGiveAmountRepository;
import com.crm.activity.service.CustomActivityTwoPercentGiveAmountService;
import com.crm.activity.service.FinanceDepositGiveFeignService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.amount.CustomActivityTwoPercentGiveAmountAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityTwoPercentGiveAmountTable;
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

@Service
public class CustomActivityTwoPercentGiveAmountServiceImpl implements CustomActivityTwoPercentGiveAmountService {

    private static final Logger log = Logger.getLogger(CustomActivityTwoPercentGiveAmountServiceImpl.class);

    /**
     * Each name is used twice: as the JMS destination of one confirmation listener below, and as
     * the note on the give entries for that side. Renaming one of these constants changes both
     * uses.
     */
    private static final String CUSTOM_ACTIVITY_TWO_PERCENT_AMOUNT_GIVE_CREDIT = "CUSTOM_ACTIVITY_TWO_PERCENT.AMOUNT.GIVE_CREDIT";
    private static final String CUSTOM_ACTIVITY_TWO_PERCENT_AMOUNT_GIVE_BALANCE = "CUSTOM_ACTIVITY_TWO_PERCENT.AMOUNT.GIVE_BALANCE";

    @Autowired
    private CustomActivityTwoPercentGiveAmountRepository customActivityTwoPercentGiveAmountRepository;
    @Autowired
    private CustomActivityTwoPercentGiveAmountMapper customActivityTwoPercentGiveAmountMapper;
    @Autowired
    private FinanceDepositGiveFeignService financeDepositGiveFeignService;
    /**
     * Used only to open a REQUIRES_NEW transaction for the revert in giveAmount, which runs after
     * the caller's transaction has committed.
     */
    @Autowired
    private PlatformTransactionManager transactionManager;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(CustomActivityTwoPercentGiveAmountAddEntity entity) throws ServiceException {
        // Statuses are set after the copy, so any status the copy fills in is replaced below.
        CustomActivityTwoPercentGiveAmountTable table = new CustomActivityTwoPercentGiveAmountTable();
        BeanUtils.copyProperties(entity, table);
        // A null or zero credit has nothing to send and starts completed; compareTo treats 0.00 as
        // zero, which equals would not. Example: credit 100 and balance 50 give credit pending and
        // balance -1, so only the credit is sent now; credit 0 and balance 50 give credit
        // completed and balance pending, so only the balance is sent.
        if (table.getCredit() == null || table.getCredit().compareTo(BigDecimal.ZERO) == 0) {
            table.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
        } else {
            table.setCreditStatus(Constants.MANAGER_PENDING_STATUS);
        }
        if (table.getBalance() == null || table.getBalance().compareTo(BigDecimal.ZERO) == 0) {
            table.setBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
        } else {
            // -1 holds the balance back so it is not sent along with the credit. callbackCredit
            // moves it to pending once the credit is confirmed. With no credit to give, it starts pending.
            table.setBalanceStatus(Constants.MANAGER_COMPLETED_STATUS.equals(table.getCreditStatus()) ? Constants.MANAGER_PENDING_STATUS : -1);
        }
        // Runs before giveAmount, whose give entries carry table.getId() in giveContent for the
        // callbacks to look up.
        this.customActivityTwoPercentGiveAmountRepository.save(table);
        // If both sides start completed, no entry is built and no after-commit hook is registered.
        this.giveAmount(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(List<CustomActivityTwoPercentGiveAmountAddEntity> entities) throws ServiceException {
        // Null or empty input returns before any write or finance call.
        if (entities == null || entities.size() <= 0) {
            return;
        }
        List<CustomActivityTwoPercentGiveAmountTable> tables = new ArrayList<>(entities.size());
        for (CustomActivityTwoPercentGiveAmountAddEntity entity : entities) {
            CustomActivityTwoPercentGiveAmountTable table = new CustomActivityTwoPercentGiveAmountTable();
            BeanUtils.copyProperties(entity, table);
            // Same status rules as the single save, applied to each entity.
            if (table.getCredit() == null || table.getCredit().compareTo(BigDecimal.ZERO) == 0) {
                table.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
            } else {
                table.setCreditStatus(Constants.MANAGER_PENDING_STATUS);
            }
            if (table.getBalance() == null || table.getBalance().compareTo(BigDecimal.ZERO) == 0) {
                table.setBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
            } else {
                table.setBalanceStatus(Constants.MANAGER_COMPLETED_STATUS.equals(table.getCreditStatus()) ? Constants.MANAGER_PENDING_STATUS : -1);
            }
            tables.add(table);
        }
        // All rows are written together and then sent in one finance call, so one failed call
        // reverts every row of this batch that was put in processing.
        this.customActivityTwoPercentGiveAmountRepository.save(tables);
        this.giveAmount(tables);
    }

    /**
     * fixedDelay counts 30000 ms from the end of one run to the start of the next, so runs do not
     * overlap on this instance.
     */
    @Scheduled(fixedDelay = 30000)
    @Transactional(rollbackFor = Exception.class)
    public void automaticAmount() throws ServiceException {
        // A row matches when either side is pending; giveAmount sends only the pending sides, so a
        // side that is processing, completed or held at -1 on the same row stays as it is.
        List<CustomActivityTwoPercentGiveAmountTable> tables = this.customActivityTwoPercentGiveAmountRepository
                .findAllByCreditStatusOrBalanceStatus(
                        Constants.MANAGER_PENDING_STATUS,
                        Constants.MANAGER_PENDING_STATUS);
        this.giveAmount(tables);
        // This save is after giveAmount so the processing status is persisted. A failed give
        // puts the status back to pending after the commit.
        this.customActivityTwoPercentGiveAmountRepository.save(tables);
    }

    //回调
    @JmsListener(destination = CUSTOM_ACTIVITY_TWO_PERCENT_AMOUNT_GIVE_CREDIT)
    @Transactional(rollbackFor = Exception.class)
    public void callbackCredit(String content) throws Exception {
        // content is JSON for a FinanceDepositGiveTable; only giveContent and depositTicket are
        // read from it.
        log.info(String.format("CUSTOM_ACTIVITY_TWO_PERCENT_AMOUNT_GIVE_CREDIT,content:%s", content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_AMOUNT_GIVE_CREDIT,callbackEntity is null");
            return;
        }
        if (Strings.isNullOrEmpty(callbackEntity.getGiveContent())) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_AMOUNT_GIVE_CREDIT,giveContent is null:" + content);
            return;
        }
        // giveContent is a fixed prefix, a colon and the row id, as built in
        // createFinanceDepositGiveAddEntity; for row 42 the split yields the prefix and "42". The
        // prefix must stay free of colons, or index 1 would not be the id.
        String[] spString = callbackEntity.getGiveContent().split(":");
        if (spString.length < 2) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_AMOUNT_GIVE_CREDIT,giveContent error:" + content);
            return;
        }
        // A non-numeric id makes Long.parseLong throw NumberFormatException, so the method exits
        // with an exception instead of a logged return.
        Long id = Long.parseLong(spString[1]);
        CustomActivityTwoPercentGiveAmountTable table = this.customActivityTwoPercentGiveAmountRepository.findFirstById(id);
        // An id with no row is logged, and the message ends without any status change.
        if (table == null) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_CREDIT,CustomActivityTwoPercentGiveRecordTable is null:" + content);
            return;
        }
        // Confirming the credit releases a held balance side by setting it to pending.
        table.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
        // Integer.valueOf(-1).equals avoids unboxing a null status. Only a held balance moves to
        // pending; a completed or processing balance stays.
        if (Integer.valueOf(-1).equals(table.getBalanceStatus())) {
            table.setBalanceStatus(Constants.MANAGER_PENDING_STATUS);
        }
        // Saved before the send, so the released balance is pending in this transaction;
        // giveAmount then marks it processing and defers the call until after commit.
        this.customActivityTwoPercentGiveAmountRepository.save(table);
        try {
            // Without a depositTicket the released balance stays pending, and automaticAmount
            // sends it on a later run.
            if (callbackEntity.getDepositTicket() != null) {
                this.giveAmount(table);
            }
        } catch (Exception e) {
            log.error(e.getMessage());
            table.setBalanceStatus(Constants.MANAGER_PENDING_STATUS);
            this.customActivityTwoPercentGiveAmountRepository.save(table);
        }
    }

    //回调
    @JmsListener(destination = CUSTOM_ACTIVITY_TWO_PERCENT_AMOUNT_GIVE_BALANCE)
    @Transactional(rollbackFor = Exception.class)
    public void callbackBalance(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_TWO_PERCENT_AMOUNT_GIVE_BALANCE,content:%s", content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_AMOUNT_GIVE_BALANCE,callbackEntity is null");
            return;
        }
        if (Strings.isNullOrEmpty(callbackEntity.getGiveContent())) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_AMOUNT_GIVE_BALANCE,giveContent is null:" + content);
            return;
        }
        String[] spString = callbackEntity.getGiveContent().split(":");
        if (spString.length < 2) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_AMOUNT_GIVE_BALANCE,giveContent error:" + content);
            return;
        }
        Long id = Long.parseLong(spString[1]);
        CustomActivityTwoPercentGiveAmountTable table = this.customActivityTwoPercentGiveAmountRepository.findFirstById(id);
        if (table == null) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_AMOUNT_GIVE_BALANCE,CustomActivityTwoPercentGiveRecordTable is null:" + content);
            return;
        }
        // Completes only the balance side; the credit status is left as it is and no further give
        // is sent.
        table.setBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
        this.customActivityTwoPercentGiveAmountRepository.save(table);
    }

    /**
     * Sends the pending gives for one row once the saving transaction commits, so the callback can
     * find the row. On a null or non-200 result, sides left in processing go back to pending, saved
     * in a new transaction, so a later run can retry them.
     */
    private void giveAmount(CustomActivityTwoPercentGiveAmountTable table) throws ServiceException {
        this.giveAmount(Collections.singletonList(table));
    }

    /**
     * All rows go in one call, sent once the saving transaction commits, so a failure reverts
     * every row that was put in processing back to pending, saved in a new transaction. Success or
     * failure applies to the whole batch.
     */
    private void giveAmount(final List<CustomActivityTwoPercentGiveAmountTable> tables) throws ServiceException {
        // Null or empty lists return with no synchronization registered.
        if (tables == null || tables.size() <= 0) {
            return;
        }
        final List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(tables.size());
        for (CustomActivityTwoPercentGiveAmountTable table : tables) {
            // Builds up to two entries per row and, as a side effect, moves those sides to
            // processing; rows with no pending side add nothing.
            List<FinanceDepositGiveAddEntity> financeDepositGiveAddEntities = this.createFinanceDepositGiveAddEntity(table);
            if (financeDepositGiveAddEntities == null || financeDepositGiveAddEntities.size() <= 0) {
                continue;
            }
            entities.addAll(financeDepositGiveAddEntities);
        }
        // When no row has a pending side there is nothing to send, so no after-commit hook is
        // registered.
        if (entities.size() <= 0) {
            return;
        }
        // registerSynchronization needs active transaction synchronization, which the
        // @Transactional callers provide. The hook runs only if that transaction commits, so a
        // rollback sends nothing.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
            @Override
            public void afterCommit() {
                BaseResultDto resultDto = null;
                try {
                    // An exception from the call is logged and leaves resultDto null, so the
                    // revert below still runs.
                    resultDto = financeDepositGiveFeignService.adds(entities);
                } catch (Exception e) {
                    log.error("/finance/deposit/give/activity/adds error", e);
                }
                // Only code 200 counts as success; a null result counts as failure for every entry
                // in the batch.
                if (resultDto == null || resultDto.getCode() != 200) {
                    log.error("/finance/deposit/give/activity/adds error:" + JSON.toJSONString(resultDto));
                    // Only sides in processing are reverted; a -1 hold or a completed side is left
                    // as is. Example: a row sent with credit processing and balance -1 ends with
                    // credit pending and balance -1.
                    for (CustomActivityTwoPercentGiveAmountTable table : tables) {
                        if (Constants.MANAGER_PROCESSING_STATUS.equals(table.getCreditStatus())) {
                            table.setCreditStatus(Constants.MANAGER_PENDING_STATUS);
                        }
                        if (Constants.MANAGER_PROCESSING_STATUS.equals(table.getBalanceStatus())) {
                            table.setBalanceStatus(Constants.MANAGER_PENDING_STATUS);
                        }
                    }
                    TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager);
                    // REQUIRES_NEW starts a separate transaction, because the one that triggered
                    // this hook has already committed.
                    transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
                    transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                        @Override
                        protected void doInTransactionWithoutResult(TransactionStatus status) {
                            // These are the same objects whose statuses were changed above, so
                            // this write carries the processing-to-pending revert.
                            customActivityTwoPercentGiveAmountRepository.save(tables);
                        }
                    });
                }
            }
        });
    }

    private List<FinanceDepositGiveAddEntity> createFinanceDepositGiveAddEntity(CustomActivityTwoPercentGiveAmountTable
                                                                                        table) throws ServiceException {
        // Capacity 2 covers at most one credit entry and one balance entry per row, with the
        // credit entry first.
        List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(2);
        if (Constants.MANAGER_PENDING_STATUS.equals(table.getCreditStatus())) {
            FinanceDepositGiveAddEntity financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
            financeDepositGiveAddEntity.setCustomId(table.getCustomId());
            financeDepositGiveAddEntity.setLogin(table.getLogin());
            financeDepositGiveAddEntity.setType(Constants.MANAGER_CREDIT);
            financeDepositGiveAddEntity.setAmount(table.getCredit());
            // callbackCredit parses the row id after the colon to find this row; the note below
            // matches that listener's destination name.
            financeDepositGiveAddEntity.setGiveContent(String.valueOf("账号操作扣除信用金:" + table.getId()));
            financeDepositGiveAddEntity.setNote(CUSTOM_ACTIVITY_TWO_PERCENT_AMOUNT_GIVE_CREDIT);
            financeDepositGiveAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
            financeDepositGiveAddEntity.setCurrency(table.getCurrency());
            financeDepositGiveAddEntity.setCreditLimit(null);
            entities.add(financeDepositGiveAddEntity);

            // Marked processing so that, once this status is saved, a later pending query does not
            // select this side again; giveAmount reverts it if the send fails.
            table.setCreditStatus(Constants.MANAGER_PROCESSING_STATUS);
        }
        if (Constants.MANAGER_PENDING_STATUS.equals(table.getBalanceStatus())) {
            FinanceDepositGiveAddEntity financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
            financeDepositGiveAddEntity.setCustomId(table.getCustomId());
            financeDepositGiveAddEntity.setLogin(table.getLogin());
            financeDepositGiveAddEntity.setType(Constants.MANAGER_BALANCE);
            financeDepositGiveAddEntity.setAmount(table.getBalance());
            // Same shape as the credit entry; callbackBalance parses the id after the colon.
            financeDepositGiveAddEntity.setGiveContent(String.valueOf("账号补零操作补零余额:" + table.getId()));
            financeDepositGiveAddEntity.setNote(CUSTOM_ACTIVITY_TWO_PERCENT_AMOUNT_GIVE_BALANCE);
            financeDepositGiveAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
            financeDepositGiveAddEntity.setCurrency(table.getCurrency());
            financeDepositGiveAddEntity.setCreditLimit(null);
            entities.add(financeDepositGiveAddEntity);

            // A balance still at -1 is never pending here, so it is not sent until callbackCredit
            // releases it.
            table.setBalanceStatus(Constants.MANAGER_PROCESSING_STATUS);
        }
        // An empty list means neither side was pending.
        return entities;
    }
}
