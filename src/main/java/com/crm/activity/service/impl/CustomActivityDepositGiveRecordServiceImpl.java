/*
 * Keeps records of credit granted to customers through deposit-gift activities, and moves each
 * record through the pending, processing and completed credit states. A new record is stored as
 * pending. A timer then marks pending rows as processing and queues one grant message per row, and
 * a queue listener marks a row completed when a reply names its id. Cancelling an activity reads
 * its records through the mapper and, only when every one is completed, saves entries with the
 * credit negated through the amount service. The remaining methods look records up, check whether
 * they exist or delete them.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.CustomActivityDepositGiveRecordMapper;
import com.crm.activity.dao.repository.CustomActivityDepositGiveRecordRepository;
import com.crm.activity.service.CustomActivityDepositGiveAmountService;
import com.crm.activity.service.CustomActivityDepositGiveRecordService;
import com.crm.activity.service.FinanceDepositGiveFeignService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.record.CustomActivityDepositGiveRecordDto;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.amount.CustomActivityDepositGiveAmountAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.record.CustomActivityDepositGiveRecordDeleteEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositGiveRecordTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityDepositGiveRecordView;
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

/**
 * Spring bean. Its methods marked transactional roll back on any exception, including the checked
 * ServiceException, because they set rollbackFor = Exception.class.
 */
@Service
public class CustomActivityDepositGiveRecordServiceImpl implements CustomActivityDepositGiveRecordService {

    private static final Logger log = Logger.getLogger(CustomActivityDepositGiveRecordServiceImpl.class);

    /**
     * Queue name used in two places: it is the destination callbackCredit listens on, and it is
     * the note placed on every outgoing grant message.
     */
    private static final String CUSTOM_ACTIVITY_RECORD_DEPOSIT_GIVE_CREDIT = "CUSTOM_ACTIVITY_DEPOSIT.RECORD.GIVE_CREDIT";


    @Autowired
    private CustomActivityDepositGiveRecordRepository customActivityGiveRecordRepository;

    @Autowired
    private CustomActivityDepositGiveRecordMapper customActivityGiveRecordMapper;

    /**
     * Receives the negated-credit entries built when an activity is cancelled.
     */
    @Autowired
    private CustomActivityDepositGiveAmountService customActivityGiveAmountService;

    @Autowired
    private FinanceDepositGiveFeignService financeDepositGiveFeignService;

    /**
     * Publishes grant messages to the CUSTOM_ACTIVITY_GIVE queue.
     */
    @Autowired
    private MqSendService mqSendService;

    /**
     * Copies the customer and account fields from the request, but takes the activity id, the
     * granted amount and the initial credit from the separate arguments. The row starts as
     * pending, which is the only status the scheduled grant job selects, so saving here is what
     * makes the credit eligible for granting.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(CustomActivityDepositGiveAddEntity entity, BigDecimal giveAmount, Long activityId, BigDecimal creditInitialAmount) throws ServiceException {
        CustomActivityDepositGiveRecordTable table = new CustomActivityDepositGiveRecordTable();
        table.setCustomId(entity.getCustomId());
        table.setCId(entity.getCId());
        table.setAgentId(entity.getAgentId());
        table.setName(entity.getName());
        table.setLogin(entity.getLogin());
        table.setActivityId(activityId);
        table.setCurrency(entity.getCurrency());
        table.setPlatform(entity.getPlatform());
        table.setCountry(entity.getCountry());
        table.setCountryName(entity.getCountryName());
        table.setCountryEnName(entity.getCountryEnName());
        table.setAmount(entity.getAmount());
        table.setAmountGive(giveAmount);
        table.setCreditInitialAmount(creditInitialAmount);
        table.setCreditStatus(Constants.MANAGER_PENDING_STATUS);
        table.setLimitAmount(entity.getLimitAmount());
        customActivityGiveRecordRepository.save(table);
    }

    /**
     * Deletes all rows whose ids are listed, in one call. Ids with no row are ignored, but if none
     * of the ids match, info_not_found is thrown and nothing is deleted.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(CustomActivityDepositGiveRecordDeleteEntity entity) throws ServiceException {
        List<CustomActivityDepositGiveRecordTable> tables = customActivityGiveRecordRepository.findAllByIdIn(entity.getIds());
        if (tables == null || tables.size() <= 0) {
            throw ServiceException.exception("info_not_found");
        }
        customActivityGiveRecordRepository.delete(tables);
    }

    /**
     * Loads one record and copies it into a DTO. A missing id raises info_not_found instead of
     * returning null.
     */
    @Override
    public CustomActivityDepositGiveRecordDto searchSingle(Long id) throws ServiceException {
        CustomActivityDepositGiveRecordTable table = customActivityGiveRecordRepository.getFirstById(id);
        if (table == null) throw ServiceException.exception("info_not_found");
        return transform(table);
    }


    /**
     * Builds negated-credit entries for the records the mapper returns for this activity and saves
     * them through the amount service. An activity with no such records is a no-op. If any record
     * is not yet completed, the builder throws and the transaction rolls back, so no entries are
     * saved.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancel(Long customActivityId) throws ServiceException {

        List<CustomActivityDepositGiveRecordView> customActivityGiveRecordViews = customActivityGiveRecordMapper.getCancelActivityLoginByActivityId(customActivityId);
        if (customActivityGiveRecordViews == null || customActivityGiveRecordViews.size() <= 0) return;
        List<CustomActivityDepositGiveAmountAddEntity> entities = createCustomActivityGiveDepositAmountAddEntity(customActivityGiveRecordViews);
        customActivityGiveAmountService.save(entities);
    }

    /**
     * Works like the single-activity cancel, but one mapper query covers all the given ids. A
     * single unfinished record anywhere therefore stops the cancellation of every activity in the
     * list.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancel(List<Long> customActivityIds) throws ServiceException {
        List<CustomActivityDepositGiveRecordView> customActivityGiveRecordViews = customActivityGiveRecordMapper.getCancelActivityLoginByActivityIds(customActivityIds);
        if (customActivityGiveRecordViews == null || customActivityGiveRecordViews.size() <= 0) return;
        List<CustomActivityDepositGiveAmountAddEntity> entities = createCustomActivityGiveDepositAmountAddEntity(customActivityGiveRecordViews);
        customActivityGiveAmountService.save(entities);
    }

    /**
     * Returns true when a record already exists for this account in this activity. Despite the get
     * prefix, it checks existence and does not load the row.
     */
    @Override
    public boolean getByActivityIdAndLogin(Long activityId, Long login) throws ServiceException {
        return customActivityGiveRecordRepository.existsByActivityIdAndLogin(activityId,login);
    }


    /**
     * Reads through the mapper rather than the repository, and returns the list as the mapper
     * produces it.
     */
    @Override
    public List<CustomActivityDepositGiveRecordTable> getAllByActivityId(Long activityId) throws ServiceException {
        List<CustomActivityDepositGiveRecordTable> tables = customActivityGiveRecordMapper.getAllByActivityId(activityId);
        return tables;
    }

    /**
     * BeanUtils.copyProperties copies only properties whose names match and whose types are
     * assignable. Any other DTO field keeps its default.
     */
    private CustomActivityDepositGiveRecordDto transform(CustomActivityDepositGiveRecordTable table) {
        CustomActivityDepositGiveRecordDto dto = new CustomActivityDepositGiveRecordDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    /***
     * 信用金自动发放
     * @throws ServiceException
     */
    @Scheduled(fixedDelay = 30000)
    @Transactional(rollbackFor = Exception.class)
    public void automaticGiveAmount() throws ServiceException {
        // Because of fixedDelay, this runs 30 seconds after the previous run finishes. Only
        // pending rows are loaded.
        List<CustomActivityDepositGiveRecordTable> tables = customActivityGiveRecordRepository.findAllByCreditStatus(Constants.MANAGER_PENDING_STATUS);
        // Rows are switched to processing before their messages are built, so a later run, which
        // selects pending rows only, skips them. No save call is made for them here.
        for (CustomActivityDepositGiveRecordTable table : tables) {
            table.setCreditStatus(Constants.MANAGER_PROCESSING_STATUS);
        }
        // Grants are sent with the credit type. An empty list returns before any message is built.
        giveAmount(tables, Constants.MANAGER_CREDIT.intValue());
    }

    /**
     * Completes a record when a grant is reported back. The JSON body is read as a
     * FinanceDepositGiveTable, and the record id comes from its giveContent, which giveAmount
     * builds as fixed text, a colon and the id. Empty, malformed or unknown messages are logged
     * and dropped rather than thrown.
     */
    @JmsListener(destination = CUSTOM_ACTIVITY_RECORD_DEPOSIT_GIVE_CREDIT)
    @Transactional(rollbackFor = Exception.class)
    public void callbackCredit(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_GIVE_CREDIT,content:%s", content));
        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_GIVE_CREDIT,callbackEntity is null");
            return;
        }

        if (Strings.isNullOrEmpty(callbackEntity.getGiveContent())) {
            log.error("CUSTOM_ACTIVITY_GIVE_CREDIT,giveContent is null:" + content);
            return;
        }
        // Example: a giveContent ending in ':42' splits into two parts and yields id 42. A text
        // with no colon gives one part and is rejected below.
        String[] spString = callbackEntity.getGiveContent().split(":");
        if (spString.length < 2) {
            log.error("CUSTOM_ACTIVITY_GIVE_CREDIT,giveContent error:" + content);
            return;
        }
        // A non-numeric second part makes parseLong throw NumberFormatException. That exception
        // leaves the listener instead of being logged and dropped like the other bad inputs.
        Long id = Long.parseLong(spString[1]);
        CustomActivityDepositGiveRecordTable customActivityHundredTable = customActivityGiveRecordRepository.findFirstById(id);
        if (customActivityHundredTable == null) {
            log.error("CUSTOM_ACTIVITY_GIVE_CREDIT,CustomActivityGiveDepositRecordTable is null:" + content);
            return;
        }
        // The status is set to completed whatever state the row was in, so a repeated callback for
        // the same id saves completed again.
        customActivityHundredTable.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityGiveRecordRepository.save(customActivityHundredTable);
    }

    /**
     * Turns each row into one grant message carrying the account, the granted amount, the row's
     * limit as credit limit, activity as the source, USD as the currency and the given type. All
     * messages are built first and then published one at a time in list order.
     */
    private void giveAmount(List<CustomActivityDepositGiveRecordTable> tables, int giveType) throws ServiceException {
        if (tables == null || tables.size() <= 0) return;
        List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(tables.size());
        for (CustomActivityDepositGiveRecordTable table : tables) {
            FinanceDepositGiveAddEntity financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
            financeDepositGiveAddEntity.setCustomId(table.getCustomId());
            financeDepositGiveAddEntity.setLogin(table.getLogin());
            financeDepositGiveAddEntity.setType(giveType);
            financeDepositGiveAddEntity.setAmount(table.getAmountGive());
            // The text ends with a colon and the row id. callbackCredit splits on the colon and
            // takes the second part, so the text before it must contain no colon.
            financeDepositGiveAddEntity.setGiveContent(String.valueOf("入金赠金赠送10%/100%信用:" + table.getId()));
            financeDepositGiveAddEntity.setNote(CUSTOM_ACTIVITY_RECORD_DEPOSIT_GIVE_CREDIT);
            financeDepositGiveAddEntity.setCreditLimit(table.getLimitAmount());
            financeDepositGiveAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
            financeDepositGiveAddEntity.setCurrency("USD");
            entities.add(financeDepositGiveAddEntity);
        }
        for (FinanceDepositGiveAddEntity entity : entities) {
            sendGiveAmountNotice(entity);
        }
    }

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
     * Maps cancel views to amount entries that take back the granted credit. Any view whose credit
     * status is not completed aborts the whole list with a retry-later error. Views with credit of
     * zero or more are kept with the credit negated, e.g. 50 becomes -50 and 0 stays 0. Negative
     * credits are skipped. Empty input returns null, but both callers return before reaching this
     * case.
     */
    private List<CustomActivityDepositGiveAmountAddEntity> createCustomActivityGiveDepositAmountAddEntity(List<CustomActivityDepositGiveRecordView> customActivityGiveRecordViews) throws ServiceException {
        if (customActivityGiveRecordViews == null || customActivityGiveRecordViews.size() <= 0) return null;
        List<CustomActivityDepositGiveAmountAddEntity> entities = new ArrayList<>(customActivityGiveRecordViews.size());
        for (CustomActivityDepositGiveRecordView customActivityGiveRecordView : customActivityGiveRecordViews){
            if (!Constants.MANAGER_COMPLETED_STATUS.equals(customActivityGiveRecordView.getCreditStatus())) {
                throw ServiceException.exception("赠金处理中，稍后重试");
            }
            if (customActivityGiveRecordView.getCredit() >= 0) {
                CustomActivityDepositGiveAmountAddEntity entity = new CustomActivityDepositGiveAmountAddEntity();
                entity.setCustomId(customActivityGiveRecordView.getCustomId());
                entity.setAgentId(customActivityGiveRecordView.getAgentId());
                entity.setCId(customActivityGiveRecordView.getCId());
                entity.setName(customActivityGiveRecordView.getName());
                entity.setPlatform(customActivityGiveRecordView.getPlatform());
                entity.setLogin(customActivityGiveRecordView.getLogin());
                entity.setCurrency(customActivityGiveRecordView.getCurrency());
                entity.setActivityId(customActivityGiveRecordView.getActivityId());
                entity.setCredit(BigDecimal.valueOf(customActivityGiveRecordView.getCredit()).negate());
                entity.setLimitAmount(customActivityGiveRecordView.getLimitAmount());
                entities.add(entity);
            }
        }
        return entities;
    }



    /**
     * Publishes one grant entity to the CUSTOM_ACTIVITY_GIVE queue through the shared MQ service,
     * which turns the entity into the message body.
     */
    private void sendGiveAmountNotice(FinanceDepositGiveAddEntity entity) {
        mqSendService.send("CUSTOM_ACTIVITY_GIVE", entity);
    }
}
