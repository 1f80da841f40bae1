/*
 * Keeps one grant record per customer login and activity, sends pending grants to the finance
 * deposit-give service and reverses grants when an activity is cancelled or balances are zeroed.
 * save stores a record as pending. The scheduled automaticGiveAmount marks pending records as
 * processing and sends them through the Feign client, putting each record id in the give content.
 * callbackCredit reads that id back from a JMS message and marks the record completed. The cancel
 * paths refuse to run while any record is not completed, so they depend on that callback having
 * arrived.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.CustomActivityGiveRecordMapper;
import com.crm.activity.dao.repository.CustomActivityGiveRecordRepository;
import com.crm.activity.service.CustomActivityGiveAmountService;
import com.crm.activity.service.CustomActivityGiveRecordService;
import com.crm.activity.service.FinanceDepositGiveFeignService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.custom.activity.give.record.CustomActivityGiveRecordDto;
import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.give.amount.CustomActivityGiveAmountAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.give.record.CustomActivityGiveRecordDeleteEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityGiveRecordTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityGiveRecordView;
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
public class CustomActivityGiveRecordServiceImpl implements CustomActivityGiveRecordService {
    private final static Logger log = Logger.getLogger(CustomActivityGiveRecordServiceImpl.class);
    /**
     * Used both as the JMS destination that callbackCredit listens on and as the note on every
     * outgoing give request, which links the finance request to its callback.
     */
    private final static String CUSTOM_ACTIVITY_RECORD_GIVE_CREDIT = "CUSTOM_ACTIVITY.RECORD.GIVE_CREDIT";

    @Autowired
    private CustomActivityGiveRecordRepository customActivityGiveRecordRepository;
    @Autowired
    private CustomActivityGiveRecordMapper customActivityGiveRecordMapper;
    @Autowired
    private CustomActivityGiveAmountService customActivityGiveAmountService;
    @Autowired
    private FinanceDepositGiveFeignService financeDepositGiveFeignService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(CustomActivityGiveAddEntity entity, Long activityId, BigDecimal giveAmount, BigDecimal creditInitialAmount) throws ServiceException {
        CustomActivityGiveRecordTable table = new CustomActivityGiveRecordTable();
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
        // This pending status is the value automaticGiveAmount queries for, so a record saved with
        // any other status would never be sent.
        table.setCreditStatus(Constants.MANAGER_PENDING_STATUS);
        customActivityGiveRecordRepository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(CustomActivityGiveRecordDeleteEntity entity) throws ServiceException {
        List<CustomActivityGiveRecordTable> tables = customActivityGiveRecordRepository.findAllByIdIn(entity.getIds());
        if (tables != null && tables.size() > 0) {
            customActivityGiveRecordRepository.delete(tables);
            return;
        }
        throw ServiceException.exception("info_not_found");
    }

    @Override
    public CustomActivityGiveRecordDto searchSingle(Long id) throws ServiceException {
        // Throws info_not_found rather than returning null when no record has this id.
        CustomActivityGiveRecordTable table = customActivityGiveRecordRepository.getFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancelActivity(Long customActivityId) throws ServiceException {
        List<CustomActivityGiveRecordView> customActivityGiveRecordViews = customActivityGiveRecordMapper.getCancelActivityLoginByActivityId(customActivityId);
        if (customActivityGiveRecordViews != null && customActivityGiveRecordViews.size() > 0) {
            List<CustomActivityGiveAmountAddEntity> entities = createCustomActivityGiveAmountAddEntity(customActivityGiveRecordViews, false);
            customActivityGiveAmountService.save(entities);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void cancelActivity(List<Long> customActivityIds,boolean isNegativeBalanceZero) throws ServiceException {
        List<CustomActivityGiveRecordView> customActivityGiveRecordViews = customActivityGiveRecordMapper.getCancelActivityLoginByActivityIds(customActivityIds);
        if (customActivityGiveRecordViews != null && customActivityGiveRecordViews.size() > 0) {
            List<CustomActivityGiveAmountAddEntity> entities = createCustomActivityGiveAmountAddEntity(customActivityGiveRecordViews, isNegativeBalanceZero);
            customActivityGiveAmountService.save(entities);
        }
    }

    @Override
    public boolean getByActivityIdAndLogin(Long activityId, Long login) throws ServiceException {
        return customActivityGiveRecordRepository.existsByActivityIdAndLogin(activityId, login);
    }

    @Override
    public List<CustomActivityGiveRecordTable> getAllByActivityId(Long activityId) throws ServiceException {
        // Reads through the mapper, not the repository.
        List<CustomActivityGiveRecordTable> tables = customActivityGiveRecordMapper.getAllByActivityId(activityId);
        return tables;
    }

    private CustomActivityGiveRecordDto transform(CustomActivityGiveRecordTable table) {
        CustomActivityGiveRecordDto dto = new CustomActivityGiveRecordDto();
        // Copies properties whose names and types match between the table and the DTO; DTO fields
        // without a match keep their defaults.
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    /**
     * fixedDelay means the next run starts 30 seconds after the previous run finishes, so runs
     * never overlap within one instance.
     */
    @Scheduled(fixedDelay = 30000)
    @Transactional(rollbackFor = Exception.class)
    public void automaticGiveAmount() throws ServiceException {
        // The status change to processing happens inside the same transaction as the remote send.
        // If giveAmount throws, rollbackFor Exception rolls the transaction back.
        List<CustomActivityGiveRecordTable> tables = customActivityGiveRecordRepository.findAllByCreditStatus(Constants.MANAGER_PENDING_STATUS);
        for (CustomActivityGiveRecordTable table : tables) {
            table.setCreditStatus(Constants.MANAGER_PROCESSING_STATUS);
        }
        giveAmount(tables, Constants.MANAGER_CREDIT);
    }

    /**
     * Spring six-field cron: second 0, minute 0, hour 23, every day, in the server's time zone.
     */
    @Scheduled(cron = "0 0 23 ? * *")
    @Transactional(rollbackFor = Exception.class)
    public void automaticZero() throws ServiceException {
        List<CustomActivityGiveRecordView> customActivityGiveRecordViews = customActivityGiveRecordMapper.getZeroActivityLogin();
        if (customActivityGiveRecordViews != null && customActivityGiveRecordViews.size() > 0) {
            List<CustomActivityGiveAmountAddEntity> entities = new ArrayList<>(customActivityGiveRecordViews.size());

            for (CustomActivityGiveRecordView customActivityGiveRecordView : customActivityGiveRecordViews) {
                // The credit deduction is the balance, capped so that it never removes more than
                // the available credit. With balance -50 and credit 30, 50 > 30 gives -30. With
                // balance -20 and credit 30 it stays -20. A positive balance of 10 passes through
                // as 10.
                float creditDeduction = customActivityGiveRecordView.getBalance();
                if(customActivityGiveRecordView.getBalance() * -1f > customActivityGiveRecordView.getCredit()){
                    creditDeduction = -customActivityGiveRecordView.getCredit();
                }

                CustomActivityGiveAmountAddEntity entity = new CustomActivityGiveAmountAddEntity();
                entity.setActivityId(customActivityGiveRecordView.getActivityId());
                entity.setCustomId(customActivityGiveRecordView.getCustomId());
                entity.setAgentId(customActivityGiveRecordView.getAgentId());
                entity.setCId(customActivityGiveRecordView.getCId());
                entity.setName(customActivityGiveRecordView.getName());
                entity.setPlatform(customActivityGiveRecordView.getPlatform());
                entity.setLogin(customActivityGiveRecordView.getLogin());
                entity.setCurrency(customActivityGiveRecordView.getCurrency());

                //设置为正数
                entity.setBalance(new BigDecimal(String.valueOf(customActivityGiveRecordView.getBalance().floatValue())).negate());

                // Going through String.valueOf gives BigDecimal the float's short decimal form, so
                // -30.5f becomes -30.5 rather than a long binary expansion.
                entity.setCredit(new BigDecimal(String.valueOf(creditDeduction)));
                entities.add(entity);
            }
            // All adjustments are handed over in one call, inside this method's transaction.
            customActivityGiveAmountService.save(entities);
        }
    }

    @JmsListener(destination = CUSTOM_ACTIVITY_RECORD_GIVE_CREDIT)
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

        // The content is the fixed prefix, a colon, and the record id. For example, prefix plus
        // ":42" splits into two parts and yields id 42. Any parts after the second are ignored. A
        // non-numeric id makes parseLong throw, and the transaction rolls back.
        String[] spString = callbackEntity.getGiveContent().split(":");
        if (spString.length < 2) {
            log.error("CUSTOM_ACTIVITY_GIVE_CREDIT,giveContent error:" + content);
            return;
        }

        Long id = Long.parseLong(spString[1]);
        CustomActivityGiveRecordTable customActivityHundredTable = customActivityGiveRecordRepository.findFirstById(id);
        if (customActivityHundredTable == null) {
            log.error("CUSTOM_ACTIVITY_GIVE_CREDIT,CustomActivityGiveRecordTable is null:" + content);
            return;
        }

        // Completed is the status createCustomActivityGiveAmountAddEntity requires before it
        // allows a cancellation.
        customActivityHundredTable.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);
        customActivityGiveRecordRepository.save(customActivityHundredTable);
    }

    /**
     * Builds one finance request per record and skips the remote call entirely when the list is
     * null or empty. The amount is the record's amountGive. The record id goes into the give
     * content so that callbackCredit can find the record again.
     */
    private void giveAmount(List<CustomActivityGiveRecordTable> tables, int giveType) throws ServiceException {
        if (tables != null && tables.size() > 0) {
            List<FinanceDepositGiveAddEntity> entities = new ArrayList<>(tables.size());
            for (CustomActivityGiveRecordTable table : tables) {
                FinanceDepositGiveAddEntity financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
                financeDepositGiveAddEntity.setCustomId(table.getCustomId());
                financeDepositGiveAddEntity.setLogin(table.getLogin());
                financeDepositGiveAddEntity.setType(giveType);
                financeDepositGiveAddEntity.setAmount(table.getAmountGive());
                financeDepositGiveAddEntity.setGiveContent(String.valueOf("入金赠金赠送信用:" + table.getId()));
                financeDepositGiveAddEntity.setNote(CUSTOM_ACTIVITY_RECORD_GIVE_CREDIT);
                entities.add(financeDepositGiveAddEntity);
            }
            giveAmount(entities);
        }
    }

    /**
     * Sets the same source, USD currency and a null credit limit on every request, overriding
     * anything set earlier. It then sends the whole batch in one remote call.
     */
    private void giveAmount(List<FinanceDepositGiveAddEntity> entities) throws ServiceException {
        for (FinanceDepositGiveAddEntity entity : entities) {
            entity.setGiveSource(FinanceGiveEnum.ACTIVITY);
            entity.setCurrency("USD");
            entity.setCreditLimit(null);
        }
        BaseResultDto resultDto = financeDepositGiveFeignService.adds(entities);
        // A missing response or any code other than 200 is logged and raised as system_error,
        // which rolls back the caller's transaction.
        if (resultDto == null || resultDto.getCode() != 200) {
            log.error("/finance/deposit/give/activity/adds error:" + JSON.toJSONString(resultDto));
            throw ServiceException.exception("system_error");
        }
        if (resultDto.getCode() != 200) {
            throw ServiceException.exception(resultDto.getMsg());
        }
    }

    /**
     * Turns cancel views into balance and credit adjustments. The first view not in completed
     * status throws, so nothing is saved for any login. Null credit and balance count as 0. Views
     * with negative credit produce no entity. For balance -12.5 and credit 30, the balance
     * adjustment is 12.5 when the flag is true and 0 when it is false, and the credit adjustment
     * is -30.
     */
    private List<CustomActivityGiveAmountAddEntity> createCustomActivityGiveAmountAddEntity(List<CustomActivityGiveRecordView> customActivityGiveRecordViews, boolean isNegativeBalanceZero) throws ServiceException {
        if (customActivityGiveRecordViews != null && customActivityGiveRecordViews.size() > 0) {
            List<CustomActivityGiveAmountAddEntity> entities = new ArrayList<>(customActivityGiveRecordViews.size());
            for (CustomActivityGiveRecordView customActivityGiveRecordView : customActivityGiveRecordViews) {
                //一旦一个用户赠送金额在处理中,则拒绝其他用户请求取消活动
                if (!Constants.MANAGER_COMPLETED_STATUS.equals(customActivityGiveRecordView.getCreditStatus())) {
                    throw ServiceException.exception("赠金处理中，稍后重试");
                }
                if (customActivityGiveRecordView.getCredit() == null) {
                    customActivityGiveRecordView.setCredit(0f);
                }
                if (customActivityGiveRecordView.getBalance() == null) {
                    customActivityGiveRecordView.setBalance(0f);
                }

                // A credit of exactly 0 still yields an entity, with a credit adjustment of zero.
                if (customActivityGiveRecordView.getCredit() >= 0) {
                    CustomActivityGiveAmountAddEntity entity = new CustomActivityGiveAmountAddEntity();
                    entity.setActivityId(customActivityGiveRecordView.getActivityId());
                    entity.setCustomId(customActivityGiveRecordView.getCustomId());
                    entity.setAgentId(customActivityGiveRecordView.getAgentId());
                    entity.setCId(customActivityGiveRecordView.getCId());
                    entity.setName(customActivityGiveRecordView.getName());
                    entity.setPlatform(customActivityGiveRecordView.getPlatform());
                    entity.setLogin(customActivityGiveRecordView.getLogin());
                    entity.setCurrency(customActivityGiveRecordView.getCurrency());
                    if (customActivityGiveRecordView.getBalance() < 0) {
                        if (isNegativeBalanceZero) {
                            // The float is converted through its decimal string form, so 0.1f
                            // becomes 0.1.
                            entity.setBalance(new BigDecimal(String.valueOf(customActivityGiveRecordView.getBalance().floatValue())).negate());
                        } else {
                            entity.setBalance(BigDecimal.ZERO);
                        }

                    } else {
                        entity.setBalance(BigDecimal.ZERO);
                    }
                    entity.setCredit(new BigDecimal(String.valueOf(customActivityGiveRecordView.getCredit().floatValue())).negate());
                    entities.add(entity);
                }
            }
            return entities;
        }
        // Reached only for null or empty input. Both callers check that the list is non-empty
        // first, so they never receive this null.
        return null;
    }
}
