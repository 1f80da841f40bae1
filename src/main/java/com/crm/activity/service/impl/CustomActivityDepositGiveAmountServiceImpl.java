/*
 * Records activity deposit-give amounts and sends credit requests for them over a message queue. A
 * row with a non-zero credit starts PENDING. createFinanceDepositGiveAddEntity turns each PENDING
 * row into one finance credit request and marks it PROCESSING, and sendGiveAmountNotice publishes
 * that request to "CUSTOM_ACTIVITY_GIVE". A poll every 30 seconds picks up rows still PENDING and
 * saves their new status. callbackCredit listens on the queue named by the note constant, reads
 * the row id back out of giveContent and marks that row COMPLETED.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.repository.CustomActivityDepositGiveAmountRepository;
import com.crm.activity.service.CustomActivityDepositGiveAmountService;
import com.crm.activity.service.FinanceDepositGiveFeignService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.entity.custom.activity.deposit.amount.CustomActivityDepositGiveAmountAddEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositGiveAmountTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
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
public class CustomActivityDepositGiveAmountServiceImpl implements CustomActivityDepositGiveAmountService {

    private static final Logger log = org.apache.log4j.Logger.getLogger(CustomActivityDepositGiveAmountServiceImpl.class);
    /**
     * Serves two purposes: it is the JMS destination callbackCredit listens on, and it is the note
     * set on every outgoing credit request.
     */
    private static final String CUSTOM_ACTIVITY_AMOUNT_DEPOSIT_GIVE_CREDIT = "CUSTOM_ACTIVITY_DEPOSIT_GIVE.AMOUNT.GIVE_CREDIT";

    @Autowired
    private CustomActivityDepositGiveAmountRepository customActivityGiveAmountRepository;
    @Autowired
    private FinanceDepositGiveFeignService financeDepositGiveFeignService;
    @Autowired
    private MqSendService mqSendService;

    /**
     * Rolls back on any Exception, so a failure while sending undoes the saved row within this
     * transaction.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void save(CustomActivityDepositGiveAmountAddEntity addEntity) throws ServiceException {

        CustomActivityDepositGiveAmountTable table = new CustomActivityDepositGiveAmountTable();
        BeanUtils.copyProperties(addEntity, table);
        // A null or zero credit has nothing to send, so the row is COMPLETED at once. compareTo
        // ignores scale, so 0.00 also counts as zero. A credit of 50 makes the row PENDING.
        if(table.getCredit() == null  || table.getCredit().compareTo(BigDecimal.ZERO) == 0){
            table.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
        }else {
            table.setCreditStatus(Constants.MANAGER_PENDING_STATUS);
        }
        // The row is saved before giveAmount, which reads table.getId() into giveContent.
        customActivityGiveAmountRepository.save(table);

        // Sends a request only when the row is PENDING, that is, when its credit is non-zero.
        giveAmount(table);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void save(List<CustomActivityDepositGiveAmountAddEntity> addEntitys) throws ServiceException {
        // A null or empty list does nothing.
        if(null != addEntitys && addEntitys.size() > 0){
            List<CustomActivityDepositGiveAmountTable> tables = new ArrayList<>(addEntitys.size());
            for(CustomActivityDepositGiveAmountAddEntity addEntity : addEntitys){
                CustomActivityDepositGiveAmountTable table = new CustomActivityDepositGiveAmountTable();
                BeanUtils.copyProperties(addEntity, table);
                if(table.getCredit() == null  || table.getCredit().compareTo(BigDecimal.ZERO) == 0){
                    table.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
                }else {
                    table.setCreditStatus(Constants.MANAGER_PENDING_STATUS);
                }

                tables.add(table);
            }

            // All rows are saved in one call before any request is built, so each id is read after
            // the save.
            customActivityGiveAmountRepository.save(tables);

            giveAmount(tables);
        }
    }

    /**
     * 信用金额回调
     * @param data
     */
    @JmsListener(destination = CUSTOM_ACTIVITY_AMOUNT_DEPOSIT_GIVE_CREDIT)
    @Transactional(rollbackFor = Exception.class)
    public void callbackCredit(String data) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_AMOUNT_GIVE_CREDIT,content:%s", data));

        // A null entity, an empty giveContent or a giveContent with no colon is logged and returns
        // without throwing, so nothing is changed.
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(data, FinanceDepositGiveTable.class);
        if(callbackEntity == null){
            log.error("CUSTOM_ACTIVITY_AMOUNT_GIVE_CREDIT,callbackEntity is null");
            return;
        }
        if(Strings.isNullOrEmpty(callbackEntity.getGiveContent())){
            log.error("CUSTOM_ACTIVITY_AMOUNT_GIVE_CREDIT,giveContent is null:"+data);
            return;
        }

        // giveContent is built as a fixed prefix, a colon and the row id. For example, "prefix:42"
        // splits into ["prefix", "42"], which gives id 42. A non-numeric part makes parseLong
        // throw, and that exception rolls the transaction back.
        String[] spString = callbackEntity.getGiveContent().split(":");
        if(spString.length < 2){
            log.error("CUSTOM_ACTIVITY_AMOUNT_GIVE_CREDIT,giveContent error:"+data);
            return;
        }

        Long id = Long.parseLong(spString[1]);
        CustomActivityDepositGiveAmountTable table = customActivityGiveAmountRepository.findFirstById(id);
        // An unknown id is logged and ignored.
        if(table == null){
            log.error("CUSTOM_ACTIVITY_GIVE_CREDIT,CustomActivityGiveDepositRecordTable is null:"+data);
            return;
        }

        // The callback marks the row finished regardless of its previous status.
        table.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);

        customActivityGiveAmountRepository.save(table);

        // The exception is caught and logged, not rethrown, so it does not roll back the COMPLETED
        // status, and the row is saved again.
        try {
            if(callbackEntity.getDepositTicket() != null){
                giveAmount(table);
            }

        } catch (Exception e) {
            log.error(e.getMessage());
            customActivityGiveAmountRepository.save(table);
        }
    }

    /**
     * fixedDelay counts 30 seconds from the end of the previous run, so runs never overlap.
     */
    @Scheduled(fixedDelay = 30 * 1000)
    @Transactional(rollbackFor = Exception.class)
    public void automaticAmount() throws ServiceException {
        List<CustomActivityDepositGiveAmountTable> customActivityGiveAmountTables = customActivityGiveAmountRepository.findAllByCreditStatus(Constants.MANAGER_PENDING_STATUS);

        // giveAmount changes each PENDING row to PROCESSING in memory. The save that follows
        // stores that change, so the next poll does not send the same row again.
        giveAmount(customActivityGiveAmountTables);

        customActivityGiveAmountRepository.save(customActivityGiveAmountTables);
    }

    /**
     * Sends the requests for one row; a row that is not PENDING produces none.
     */
    private void giveAmount(CustomActivityDepositGiveAmountTable table) throws ServiceException {

        List<FinanceDepositGiveAddEntity> financeDepositGiveAddEntities = createFinanceDepositGiveAddEntity(table);
        if(financeDepositGiveAddEntities != null && financeDepositGiveAddEntities.size() > 0){
            for(FinanceDepositGiveAddEntity financeDepositGiveAddEntity: financeDepositGiveAddEntities){
                sendGiveAmountNotice(financeDepositGiveAddEntity);
            }
        }
    }

    /**
     * Builds the requests for every row first and then publishes them. A null or empty list, or
     * rows with no PENDING status, sends nothing.
     */
    private void giveAmount(List<CustomActivityDepositGiveAmountTable> tables) throws ServiceException {

        if(tables != null && tables.size() > 0){
            List<FinanceDepositGiveAddEntity> financeDepositGiveAddEntities = new ArrayList<FinanceDepositGiveAddEntity>(tables.size());

            for (CustomActivityDepositGiveAmountTable table : tables) {
                List<FinanceDepositGiveAddEntity> addEntityList = createFinanceDepositGiveAddEntity(table);
                if (addEntityList != null && addEntityList.size() > 0) {
                    financeDepositGiveAddEntities.addAll(addEntityList);
                }
            }

            if(financeDepositGiveAddEntities.size() <= 0){
                return;
            }

            for (FinanceDepositGiveAddEntity financeDepositGiveAddEntity: financeDepositGiveAddEntities) {
                sendGiveAmountNotice(financeDepositGiveAddEntity);
            }
        }
    }

    private List<FinanceDepositGiveAddEntity> createFinanceDepositGiveAddEntity(CustomActivityDepositGiveAmountTable table) throws ServiceException {
        // At most one request is ever added, for a PENDING row; any other status gives an empty
        // list.
        List<FinanceDepositGiveAddEntity> list = new ArrayList<FinanceDepositGiveAddEntity>(2);
        if(com.crm.rely.backend.core.constant.Constants.MANAGER_PENDING_STATUS.equals(table.getCreditStatus())){
            FinanceDepositGiveAddEntity financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
            financeDepositGiveAddEntity.setCustomId(table.getCustomId());
            financeDepositGiveAddEntity.setLogin(table.getLogin());
            financeDepositGiveAddEntity.setType(com.crm.rely.backend.core.constant.Constants.MANAGER_CREDIT);
            financeDepositGiveAddEntity.setAmount(table.getCredit());
            // The trailing ":" + id is the part callbackCredit splits off to find this row again.
            financeDepositGiveAddEntity.setGiveContent(String.valueOf("账号操作扣除信用金:" + table.getId()));
            financeDepositGiveAddEntity.setNote(CUSTOM_ACTIVITY_AMOUNT_DEPOSIT_GIVE_CREDIT);
            financeDepositGiveAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
            financeDepositGiveAddEntity.setCurrency(table.getCurrency());
            financeDepositGiveAddEntity.setCreditLimit(table.getLimitAmount());
            list.add(financeDepositGiveAddEntity);

            // Marks the row as sent so that it is no longer selected as PENDING once saved.
            table.setCreditStatus(Constants.MANAGER_PROCESSING_STATUS);
        }

        return list;
    }

    /**
     * Publishes the request to the "CUSTOM_ACTIVITY_GIVE" queue; no result is returned or checked
     * here.
     */
    private void sendGiveAmountNotice(FinanceDepositGiveAddEntity financeDepositGiveAddEntity) {
        mqSendService.send("CUSTOM_ACTIVITY_GIVE", financeDepositGiveAddEntity);
    }
}
