/*
 * Grants credit and balance amounts to customers by saving one row per grant and sending grant
 * requests to the finance deposit service through a Feign client. Each row tracks two statuses. A
 * status goes from pending to processing when its request is built, and to completed when a JMS
 * callback arrives on the matching queue; balance may wait at -1 until the credit callback.
 * Requests go out only after the surrounding transaction commits. If the send fails, the rows
 * revert to pending, and the scheduled task sends them again every 30 seconds. Callbacks find
 * their row by the id that follows the colon in giveContent.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.repository.CustomActivityGiveAmountRepository;
import com.crm.activity.service.CustomActivityGiveAmountService;
import com.crm.activity.service.FinanceDepositGiveFeignService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.activity.give.amount.CustomActivityGiveAmountAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityGiveAmountTable;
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
 * 赠送金额服务实现
 */
@Service
public class CustomActivityGiveAmountServiceImpl implements CustomActivityGiveAmountService {

    private static final Logger log = Logger.getLogger(CustomActivityGiveAmountServiceImpl.class);

    /**
     * This string is both the JMS destination of callbackCredit and the note set on each outgoing
     * credit request; the balance constant below plays the same two roles for balance.
     */
    private static final String CUSTOM_ACTIVITY_AMOUNT_GIVE_CREDIT = "CUSTOM_ACTIVITY.AMOUNT.GIVE_CREDIT";

    private static final String CUSTOM_ACTIVITY_AMOUNT_GIVE_BALANCE = "CUSTOM_ACTIVITY.AMOUNT.GIVE_BALANCE";

    @Autowired
    private CustomActivityGiveAmountRepository customActivityGiveAmountRepository;

    @Autowired
    private FinanceDepositGiveFeignService financeDepositGiveFeignService;

    /**
     * Used only to open a new transaction for reverting statuses after a failed send, because by
     * then the saving transaction has already committed.
     */
    @Autowired
    private PlatformTransactionManager transactionManager;

    /**
     * Non-zero credit starts as pending and is sent at once. Non-zero balance is set to -1 and
     * only moved to pending by callbackCredit, so balance is granted after credit; with no credit
     * to send it starts as pending. A null or zero
     * amount is marked completed and never sent.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(CustomActivityGiveAmountAddEntity entity) throws ServiceException {

        CustomActivityGiveAmountTable table = new CustomActivityGiveAmountTable();
        BeanUtils.copyProperties(entity, table);
        // compareTo is used rather than equals, so an amount such as 0.00 counts as zero;
        // BigDecimal.equals would treat 0.00 and 0 as different because their scales differ.
        if(table.getCredit() != null && table.getCredit().compareTo(BigDecimal.ZERO) != 0){
            table.setCreditStatus(Constants.MANAGER_PENDING_STATUS);
        }else{
            table.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
        }
        if(table.getBalance() != null && table.getBalance().compareTo(BigDecimal.ZERO) != 0){
            if(Constants.MANAGER_PENDING_STATUS.equals(table.getCreditStatus())){
                table.setBalanceStatus(-1);
            }else{
                table.setBalanceStatus(Constants.MANAGER_PENDING_STATUS);
            }
        }else{
            table.setBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
        }

        // The row is saved before giveAmount, which writes table.getId() into the giveContent that
        // the callbacks parse.
        customActivityGiveAmountRepository.save(table);
        //发起存款服务赠送请求
        giveAmount(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(List<CustomActivityGiveAmountAddEntity> entities) throws ServiceException {

        // A null or empty list does nothing. Each entity gets the same status rules as the single
        // save, and the whole batch is sent as one request.
        if(entities != null && entities.size() > 0){
            List<CustomActivityGiveAmountTable> tables = new ArrayList<>(entities.size());
            for (CustomActivityGiveAmountAddEntity entity : entities){
                CustomActivityGiveAmountTable table = new CustomActivityGiveAmountTable();
                BeanUtils.copyProperties(entity, table);
                if(table.getCredit() != null && table.getCredit().compareTo(BigDecimal.ZERO) != 0){
                    table.setCreditStatus(Constants.MANAGER_PENDING_STATUS);
                }else{
                    table.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
                }
                if(table.getBalance() != null && table.getBalance().compareTo(BigDecimal.ZERO) != 0){
                    if(Constants.MANAGER_PENDING_STATUS.equals(table.getCreditStatus())){
                        table.setBalanceStatus(-1);
                    }else{
                        table.setBalanceStatus(Constants.MANAGER_PENDING_STATUS);
                    }
                }else{
                    table.setBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
                }
                tables.add(table);
            }
            customActivityGiveAmountRepository.save(tables);
            //发起存款服务赠送请求
            giveAmount(tables);
        }
    }

    /**
     * Runs 30 seconds after the previous run finishes. It picks up rows with either status
     * pending, which includes rows reverted after a failed send. A row whose balance is still -1
     * is picked up only while its credit is pending.
     */
    @Scheduled(fixedDelay = 30000)
    @Transactional(rollbackFor = Exception.class)
    public void automaticAmount() throws ServiceException {
        List<CustomActivityGiveAmountTable> tables = customActivityGiveAmountRepository
                .findAllByCreditStatusOrBalanceStatus(Constants.MANAGER_PENDING_STATUS,Constants.MANAGER_PENDING_STATUS);
        giveAmount(tables);
        // Saved after giveAmount so the processing statuses it sets are persisted.
        customActivityGiveAmountRepository.save(tables);
    }

    @JmsListener(destination = CUSTOM_ACTIVITY_AMOUNT_GIVE_CREDIT)
    @Transactional(rollbackFor = Exception.class)
    public void callbackCredit(String content) throws Exception {
        // The callback's giveContent is expected to look like "<text>:<id>". For example, "abc:42"
        // splits into ["abc", "42"], giving id 42. A non-numeric second part makes Long.parseLong
        // throw, which rolls the transaction back.
        log.info(String.format("CUSTOM_ACTIVITY_AMOUNT_GIVE_CREDIT,content:%s",content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if(callbackEntity == null){
            log.error("CUSTOM_ACTIVITY_AMOUNT_GIVE_CREDIT,callbackEntity is null");
            return;
        }
        if(Strings.isNullOrEmpty(callbackEntity.getGiveContent())){
            log.error("CUSTOM_ACTIVITY_AMOUNT_GIVE_CREDIT,giveContent is null:"+content);
            return;
        }
        String[] spString = callbackEntity.getGiveContent().split(":");
        if(spString.length < 2){
            log.error("CUSTOM_ACTIVITY_AMOUNT_GIVE_CREDIT,giveContent error:"+content);
            return;
        }
        Long id = Long.parseLong(spString[1]);
        CustomActivityGiveAmountTable table = customActivityGiveAmountRepository.findFirstById(id);
        if(table == null){
            log.error("CUSTOM_ACTIVITY_GIVE_CREDIT,CustomActivityGiveRecordTable is null:"+content);
            return;
        }
        // Credit is now done, so a balance waiting at -1 becomes pending. A balance already
        // completed keeps that status.
        table.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
        if(!Constants.MANAGER_COMPLETED_STATUS.equals(table.getBalanceStatus())){
            table.setBalanceStatus(Constants.MANAGER_PENDING_STATUS);
        }
        customActivityGiveAmountRepository.save(table);

        // The exception is caught so the credit-completed save still commits. The balance is left
        // pending for automaticAmount to retry, as giveAmount also leaves it after a failed request.
        try{
            // The balance request is sent here only when the callback carries a deposit ticket.
            // Otherwise the balance stays pending for automaticAmount.
            if(callbackEntity.getDepositTicket() != null){
                giveAmount(table);
            }
        }catch (Exception e){
            log.error(e.getMessage());
            table.setBalanceStatus(Constants.MANAGER_PENDING_STATUS);
            customActivityGiveAmountRepository.save(table);
        }

    }

    @JmsListener(destination = CUSTOM_ACTIVITY_AMOUNT_GIVE_BALANCE)
    @Transactional(rollbackFor = Exception.class)
    public void callbackBalance(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_AMOUNT_GIVE_BALANCE,content:%s",content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if(callbackEntity == null){
            log.error("CUSTOM_ACTIVITY_AMOUNT_GIVE_BALANCE,callbackEntity is null");
            return;
        }
        if(Strings.isNullOrEmpty(callbackEntity.getGiveContent())){
            log.error("CUSTOM_ACTIVITY_AMOUNT_GIVE_BALANCE,giveContent is null:"+content);
            return;
        }
        String[] spString = callbackEntity.getGiveContent().split(":");
        if(spString.length < 2){
            log.error("CUSTOM_ACTIVITY_AMOUNT_GIVE_BALANCE,giveContent error:"+content);
            return;
        }
        Long id = Long.parseLong(spString[1]);
        CustomActivityGiveAmountTable table = customActivityGiveAmountRepository.findFirstById(id);
        if(table == null){
            log.error("CUSTOM_ACTIVITY_AMOUNT_GIVE_BALANCE,CustomActivityGiveRecordTable is null:"+content);
            return;
        }
        // Marking the balance completed ends the row's work: automaticAmount no longer selects it
        // once its credit is also completed.
        table.setBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityGiveAmountRepository.save(table);
    }

    private void giveAmount(CustomActivityGiveAmountTable table) throws ServiceException {
        // Wraps the single row so that single and batch paths share the same send and revert
        // logic.
        giveAmount(Collections.singletonList(table));
    }

    private void giveAmount(final List<CustomActivityGiveAmountTable> tables) throws ServiceException {
        if(tables != null && tables.size() > 0){
            final List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(tables.size());
            for (CustomActivityGiveAmountTable table : tables){
                List<FinanceDepositGiveAddEntity> financeDepositGiveAddEntities = createFinanceDepositGiveAddEntity(table);
                if(financeDepositGiveAddEntities != null && financeDepositGiveAddEntities.size() > 0){
                    entities.addAll(financeDepositGiveAddEntities);
                }
            }
            // If no row had a pending status, no request is sent and no synchronization is
            // registered.
            if(entities.size() <= 0){
                return;
            }
            // The request is sent only after the saving transaction commits, so the callback can
            // find the row and no money is given for a row that was rolled back.
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronizationAdapter() {
                @Override
                public void afterCommit() {
                    // A thrown exception leaves resultDto null, so it is handled the same way as a
                    // non-200 response.
                    BaseResultDto resultDto = null;
                    try{
                        resultDto = financeDepositGiveFeignService.adds(entities);
                    }catch (Exception e){
                        log.error("/finance/deposit/give/activity/adds error", e);
                    }
                    if(resultDto == null || resultDto.getCode() != 200){
                        log.error("/finance/deposit/give/activity/adds error:" + JSON.toJSONString(resultDto));
                        // The batch is sent as one request, so a failure reverts every row in it, not just
                        // some. The rows are saved in a new transaction, as the sending one has committed.
                        for (CustomActivityGiveAmountTable table : tables){
                            // Only statuses still marked processing are reverted. A status a
                            // callback has already set to completed, or a balance still at -1,
                            // stays as it is.
                            if(Constants.MANAGER_PROCESSING_STATUS.equals(table.getCreditStatus())){
                                table.setCreditStatus(Constants.MANAGER_PENDING_STATUS);
                            }
                            if(Constants.MANAGER_PROCESSING_STATUS.equals(table.getBalanceStatus())){
                                table.setBalanceStatus(Constants.MANAGER_PENDING_STATUS);
                            }
                        }
                        TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager);
                        // REQUIRES_NEW starts a fresh transaction, because the original one has
                        // already committed when afterCommit runs.
                        transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
                        transactionTemplate.execute(new TransactionCallbackWithoutResult() {
                            @Override
                            protected void doInTransactionWithoutResult(TransactionStatus status) {
                                customActivityGiveAmountRepository.save(tables);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Builds up to two requests, one for a pending credit and one for a pending balance. As a side
     * effect it flips each of those statuses to processing on the table object. The caller's later
     * save persists that change, and the revert in giveAmount checks for it.
     */
    private List<FinanceDepositGiveAddEntity> createFinanceDepositGiveAddEntity(CustomActivityGiveAmountTable table) throws ServiceException {
        List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(2);
        if(Constants.MANAGER_PENDING_STATUS.equals(table.getCreditStatus())){
            FinanceDepositGiveAddEntity financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
            financeDepositGiveAddEntity.setCustomId(table.getCustomId());
            financeDepositGiveAddEntity.setLogin(table.getLogin());
            financeDepositGiveAddEntity.setType(Constants.MANAGER_CREDIT);
            financeDepositGiveAddEntity.setAmount(table.getCredit());
            // The text ends with ":" followed by the row id, which is the part callbackCredit
            // takes as spString[1].
            financeDepositGiveAddEntity.setGiveContent(String.valueOf("账号操作扣除信用金:" + table.getId()));
            financeDepositGiveAddEntity.setNote(CUSTOM_ACTIVITY_AMOUNT_GIVE_CREDIT);
            financeDepositGiveAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
            financeDepositGiveAddEntity.setCurrency(table.getCurrency());
            financeDepositGiveAddEntity.setCreditLimit(null);
            entities.add(financeDepositGiveAddEntity);
            table.setCreditStatus(Constants.MANAGER_PROCESSING_STATUS);
        }
        if(Constants.MANAGER_PENDING_STATUS.equals(table.getBalanceStatus())){
            FinanceDepositGiveAddEntity financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
            financeDepositGiveAddEntity.setCustomId(table.getCustomId());
            financeDepositGiveAddEntity.setLogin(table.getLogin());
            financeDepositGiveAddEntity.setType(Constants.MANAGER_BALANCE);
            financeDepositGiveAddEntity.setAmount(table.getBalance());
            // The row id after the colon is what callbackBalance parses to find the row; the note
            // is set to the balance queue name.
            financeDepositGiveAddEntity.setGiveContent(String.valueOf("账号补零操作补零余额:" + table.getId()));
            financeDepositGiveAddEntity.setNote(CUSTOM_ACTIVITY_AMOUNT_GIVE_BALANCE);
            financeDepositGiveAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
            financeDepositGiveAddEntity.setCurrency(table.getCurrency());
            financeDepositGiveAddEntity.setCreditLimit(null);
            entities.add(financeDepositGiveAddEntity);
            table.setBalanceStatus(Constants.MANAGER_PROCESSING_STATUS);
        }
        return entities;
    }


}
