/*
 * Runs a deposit-driven spin-wheel raffle, keeping one raffle row per customer with a remaining
 * draw count. Draws are granted by addNumber and by the two updateNumber methods, and grants of a
 * positive count are also written as number records that carry their own remaining count and
 * expiry. customRaffle spends one draw from the row and one from a number record, picks a reward
 * weighted by the probability bracket that matches the row's tradeVolume, then credits the
 * customer's balance and may add a popup. The campaign settings come from a JSON value stored
 * under the system config code ACTIVITY_DEPOSIT_RAFFLE_CONFIG_TYPE, which getActivityConfig parses
 * and checks before addNumber and customRaffle use it. addNumber and both updateNumber overloads
 * are synchronized on this bean, but customRaffle is not.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.CustomActivityDepositRaffleMapper;
import com.crm.activity.dao.repository.CustomActivityDepositRaffleRepository;
import com.crm.activity.service.CustomActivityDepositRaffleAimService;
import com.crm.activity.service.CustomActivityDepositRaffleNumberRecordService;
import com.crm.activity.service.CustomActivityDepositRaffleRecordService;
import com.crm.activity.service.CustomActivityDepositRaffleService;
import com.crm.activity.service.CustomInfoService;
import com.crm.activity.service.SysConfigService;
import com.crm.activity.service.WebActivityCustomDepositRafflePopupService;
import com.crm.rely.backend.core.constant.CustomActivityDepositRaffleSourceEnum;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.CustomActivityDepositRaffleCustomRaffleDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.CustomActivityDepositRaffleDto;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleAddNumberEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleConfigProbabilityEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleConfigProbabilityRewardEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleUpdateConfigWeekRaffleEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleUpdateNumberEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.aim.CustomActivityDepositRaffleAimAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.number.CustomActivityDepositRaffleNumberRecordAddEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleAimTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleNumberRecordTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityDepositRaffleView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.AliasMethodUtil;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomActivityDepositRaffleServiceImpl implements CustomActivityDepositRaffleService {

    private static final Logger log = Logger.getLogger(CustomActivityDepositRaffleServiceImpl.class);

    @Autowired
    private CustomActivityDepositRaffleRepository repository;

    @Autowired
    private CustomActivityDepositRaffleMapper mapper;

    @Autowired
    private CustomActivityDepositRaffleRecordService raffleRecordService;

    @Autowired
    private CustomActivityDepositRaffleNumberRecordService customActivityDepositRaffleNumberRecordService;

    @Autowired
    private CustomActivityDepositRaffleAimService customActivityDepositRaffleAimService;

    @Autowired
    private WebActivityCustomDepositRafflePopupService webActivityCustomDepositRafflePopupService;

    @Autowired
    private CustomInfoService customInfoService;

    @Autowired
    private SysConfigService sysConfigService;

    /**
     * 自动更新活动交易量
     **/
    @Override
    public void automaticUpdateActivityTradeVolume() throws Exception {
        // The window runs from seven days before now up to now, and both ends pass through
        // DateUtil.parseDate before the query. One mapper statement updates all matching rows, and
        // its row count is only logged.
        Date time = new Date();
        //开始时间
        Date startDate = DateUtil.parseDate(DateUtil.operationDay(time, -7));
        //结束时间
        Date endDate = DateUtil.parseDate(time);
        int updateCount = mapper.updateActivityCustomTopWeekTradeVolume(startDate, endDate);
        log.info(String.format("updateActivityCustomTopWeekTradeVolume update count:%d,startDate:%s,endDate:%s", updateCount, DateUtil.formatDate(startDate), DateUtil.formatDate(endDate)));
    }

    /**
     * 增加抽奖次数
     **/
    @Override
    @Transactional(rollbackFor = Exception.class)
    public synchronized void addNumber(CustomActivityDepositRaffleAddNumberEntity entity) throws ServiceException {
        // Fetched first, so a missing or invalid config aborts with system_error before any row is
        // touched.
        CustomActivityDepositRaffleConfigEntity activityConfig = getActivityConfig();
        Date time = new Date();
        // The bounds are inclusive because the tests are strict, so a call made exactly at
        // activityStartTime still counts. Outside the window the grant is dropped with only an
        // info log and no exception, so the caller cannot tell it was skipped.
        if (time.getTime() < activityConfig.getActivityStartTime().getTime() || time.getTime() > activityConfig.getActivityEndTime().getTime()) {
            log.info(String.format("customId-%d:activity add entity:%s,config:%s", entity.getCustomId(), JSON.toJSONString(entity), JSON.toJSONString(activityConfig)));
            return;
        }
        // findTable creates and saves the row if it is missing, so a grant later rejected by the
        // minimum check below still leaves a saved row with zero draws.
        CustomActivityDepositRaffleTable table = findTable(entity.getCustomId());
        // Only PAY_DEPOSIT grants must reach a country-specific minimum, and every other source
        // skips the check. Example: a CN customer with payCnMinNumber 3 and number 2 returns here
        // with nothing granted.
        if (CustomActivityDepositRaffleSourceEnum.PAY_DEPOSIT.equals(entity.getSourceEnum())) {
            if (CountryUtil.isCN(table.getCountry()) && entity.getNumber() < activityConfig.getPayCnMinNumber()) {
                log.info(String.format("customId-%d:activity add number < payCnMinNumber, entity:%s,config:%s", entity.getCustomId(), JSON.toJSONString(entity), JSON.toJSONString(activityConfig)));
                return;
            } else if (!CountryUtil.isCN(table.getCountry()) && entity.getNumber() < activityConfig.getPayOtherMinNumber()) {
                log.info(String.format("customId-%d:activity add number < payOtherMinNumber, entity:%s,config:%s", entity.getCustomId(), JSON.toJSONString(entity), JSON.toJSONString(activityConfig)));
                return;
            }
        }
        CustomActivityDepositRaffleNumberRecordAddEntity recordAddEntity = new CustomActivityDepositRaffleNumberRecordAddEntity();
        // Copies the customer fields that share property names with the row, then overrides the
        // raffle-specific ones below.
        BeanUtils.copyProperties(table, recordAddEntity);
        recordAddEntity.setRaffleId(table.getId());
        recordAddEntity.setRaffleNumber(entity.getNumber());
        recordAddEntity.setRaffleResidueNumber(entity.getNumber());
        recordAddEntity.setContent(entity.getContent());
        // Expiry comes from the one-argument DateUtil.operationDay overload, fed the configured
        // expireTimeDay.
        recordAddEntity.setExpireTime(DateUtil.operationDay(activityConfig.getExpireTimeDay()));
        recordAddEntity.setSourceEnum(entity.getSourceEnum());
        // The config is passed along with the record. The row is later credited with the saved
        // record's own remaining count, not with entity.getNumber(), so any adjustment the record
        // service makes is what reaches the balance.
        CustomActivityDepositRaffleNumberRecordTable recordTable = customActivityDepositRaffleNumberRecordService.save(recordAddEntity, activityConfig);
        if (recordTable != null) {
            // A null record leaves the row's count unchanged, but the row is still saved on the
            // next line.
            table.setRaffleResidueNumber(table.getRaffleResidueNumber() + recordTable.getRaffleResidueNumber());
        }
        repository.save(table);
        // This only sets raffleId on the returned object, and no further save call follows in this
        // method.
        if (recordTable != null && recordTable.getRaffleId() == null) {
            recordTable.setRaffleId(table.getId());
        }

        //支付存款事件且尚无参与记录时，生成参与记录
        if (CustomActivityDepositRaffleSourceEnum.PAY_DEPOSIT.equals(entity.getSourceEnum())) {
            // The aim is created once per customer: later deposit grants find an existing aim and
            // skip it.
            if (!customActivityDepositRaffleAimService.existAim(table.getCustomId())) {
                generateAim(entity, table, activityConfig);
            }
        }
    }

    /**
     * 更新（后台）抽奖次数
     **/
    @Override
    @Transactional(rollbackFor = Exception.class)
    public synchronized void updateNumber(CustomActivityDepositRaffleUpdateNumberEntity entity) throws ServiceException {
        // The delta may be negative. Example: a balance of 2 with a delta of -5 gives -3, which
        // the next check clamps to 0.
        CustomActivityDepositRaffleTable table = findTable(entity.getCustomId());
        table.setRaffleResidueNumber(table.getRaffleResidueNumber() + entity.getRaffleResidueNumber());
        if (table.getRaffleResidueNumber() < 0) {//balance
            table.setRaffleResidueNumber(0);
        }
        repository.save(table);
        // A positive delta becomes a new grant record with its own expiry. Zero or a negative
        // delta goes to updateRaffleReduceNumber, which deducts from the customer's existing
        // records.
        if (entity.getRaffleResidueNumber() != null) {
            if (entity.getRaffleResidueNumber() > 0) {
                // The config is loaded only on the positive path, because only a new record needs
                // the expiry days.
                CustomActivityDepositRaffleConfigEntity customActivityDepositRaffleConfigEntity = getActivityConfig();
                CustomActivityDepositRaffleNumberRecordAddEntity customActivityDepositRaffleNumberRecordAddEntity = new CustomActivityDepositRaffleNumberRecordAddEntity();
                BeanUtils.copyProperties(table, customActivityDepositRaffleNumberRecordAddEntity);
                customActivityDepositRaffleNumberRecordAddEntity.setRaffleId(table.getId());
                customActivityDepositRaffleNumberRecordAddEntity.setRaffleNumber(entity.getRaffleResidueNumber());
                customActivityDepositRaffleNumberRecordAddEntity.setRaffleResidueNumber(entity.getRaffleResidueNumber());
                customActivityDepositRaffleNumberRecordAddEntity.setExpireTime(DateUtil.operationDay(customActivityDepositRaffleConfigEntity.getExpireTimeDay()));
                customActivityDepositRaffleNumberRecordAddEntity.setSourceEnum(entity.getSourceEnum());
                customActivityDepositRaffleNumberRecordAddEntity.setContent(String.format("manager add raffle number is %d", entity.getRaffleResidueNumber()));
                customActivityDepositRaffleNumberRecordService.save(customActivityDepositRaffleNumberRecordAddEntity, customActivityDepositRaffleConfigEntity);
            } else {
                customActivityDepositRaffleNumberRecordService.updateRaffleReduceNumber(table.getCustomId(), entity.getRaffleResidueNumber());
            }
        }
    }

    /**
     * 更新（后台）抽奖次数
     **/
    @Override
    @Transactional(rollbackFor = Exception.class)
    public synchronized void updateNumber(List<CustomActivityDepositRaffleUpdateNumberEntity> entities) throws ServiceException {
        // A null or empty list is a no-op. Unlike the single-entity overload, this batch path
        // writes no number records and only changes the rows.
        if (entities == null || entities.size() <= 0) {
            return;
        }
        // Deltas are merged per customId first. Example: [{1,+3},{1,-1},{2,+2}] becomes {1:+2,
        // 2:+2}, so each customer gets one row update.
        Map<Long, CustomActivityDepositRaffleUpdateNumberEntity> map = new HashMap<>(entities.size());
        for (CustomActivityDepositRaffleUpdateNumberEntity entity : entities) {
            CustomActivityDepositRaffleUpdateNumberEntity customActivityDepositRaffleUpdateNumberEntity = map.getOrDefault(entity.getCustomId(), null);
            if (customActivityDepositRaffleUpdateNumberEntity == null) {
                customActivityDepositRaffleUpdateNumberEntity = new CustomActivityDepositRaffleUpdateNumberEntity();
                customActivityDepositRaffleUpdateNumberEntity.setCustomId(entity.getCustomId());
                customActivityDepositRaffleUpdateNumberEntity.setRaffleResidueNumber(0);
            }
            customActivityDepositRaffleUpdateNumberEntity.setRaffleResidueNumber(customActivityDepositRaffleUpdateNumberEntity.getRaffleResidueNumber() + entity.getRaffleResidueNumber());
            map.put(entity.getCustomId(), customActivityDepositRaffleUpdateNumberEntity);
        }
        List<Long> customIds = new ArrayList<>(map.keySet());
        // Loads every existing row for the merged customers in a single query.
        List<CustomActivityDepositRaffleTable> tables = repository.findAllByCustomIdIn(customIds);
        for (CustomActivityDepositRaffleTable table : tables) {
            CustomActivityDepositRaffleUpdateNumberEntity customActivityDepositRaffleUpdateNumberEntity = map.getOrDefault(table.getCustomId(), null);
            if (customActivityDepositRaffleUpdateNumberEntity == null) {
                continue;
            }
            // A null count is treated as 0 so that adding the delta cannot fail on unboxing.
            if (table.getRaffleResidueNumber() == null) {
                table.setRaffleResidueNumber(0);
            }
            table.setRaffleResidueNumber(table.getRaffleResidueNumber() + customActivityDepositRaffleUpdateNumberEntity.getRaffleResidueNumber());
            // Removing matched customers leaves only those without a row in the map for the
            // creation step below.
            map.remove(table.getCustomId());
        }
        if (map.size() > 0) {
            map.forEach((k, v) -> {
                // A customer with no row and a negative net delta is skipped, so no row is created
                // just to be clamped to zero. A net delta of zero still creates a row.
                if (v.getRaffleResidueNumber() < 0) {
                    return;
                }
                CustomInfoTable customInfoTable = null;
                try {
                    customInfoTable = customInfoService.getFirstByCustomId(v.getCustomId());
                } catch (ServiceException e) {
                    // The lambda cannot throw the checked ServiceException, so it is wrapped.
                    // rollbackFor = Exception still rolls the transaction back because the wrapper
                    // is a runtime exception.
                    throw new RuntimeException(e);
                }
                // The fields match those set in findTable, except that tradeVolume is not set
                // here.
                CustomActivityDepositRaffleTable table = new CustomActivityDepositRaffleTable();
                table.setCustomId(customInfoTable.getId());
                table.setName(CustomInfoUtil.getName(customInfoTable));
                table.setAgentId(customInfoTable.getAgentId());
                table.setCountry(customInfoTable.getCountry());
                table.setCId(customInfoTable.getCId());
                table.setCountryEnName(customInfoTable.getCountryEnName());
                table.setCountryName(customInfoTable.getCountryName());
                table.setAddIp("127.0.0.1");
                table.setAddTime(new Date());
                table.setRaffleResidueNumber(v.getRaffleResidueNumber());
                tables.add(table);
            });
        }
        // The clamp applies to existing rows whose merged delta pushed them below zero. New rows
        // never reach it, because negative ones were skipped.
        for (CustomActivityDepositRaffleTable table : tables) {
            if (table.getRaffleResidueNumber() < 0) {//balance
                table.setRaffleResidueNumber(0);
            }
        }
        // One batch save writes both the updated rows and the newly created ones.
        repository.save(tables);
    }

    /**
     * 客户转盘抽奖
     **/
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CustomActivityDepositRaffleCustomRaffleDto customRaffle(Long customId) throws ServiceException {
        // Draws are allowed until activityRaffleEndTime. No start-time check is made here, unlike
        // addNumber.
        CustomActivityDepositRaffleConfigEntity customActivityDepositRaffleConfigEntity = getActivityConfig();
        Date time = new Date();
        if (time.getTime() > customActivityDepositRaffleConfigEntity.getActivityRaffleEndTime().getTime()) {
            throw ServiceException.exception("activity_end_time");
        }
        // A missing row and a null or non-positive count both end in raffle_not_number, so a
        // customer who never received draws is treated like one who used them all.
        CustomActivityDepositRaffleTable table = repository.findFirstByCustomId(customId);
        if (table == null) {
            log.error("customId:" + customId + ",CustomActivityDepositRaffleTable is null");
            throw ServiceException.exception("raffle_not_number");
        }
        if (table.getRaffleResidueNumber() == null || table.getRaffleResidueNumber() <= 0) {
            log.error("customId:" + customId + ",raffleResidueNumber is null or equals 0");
            throw ServiceException.exception("raffle_not_number");
        }
        // The reward table is picked by the row's stored tradeVolume, with null treated as 0.
        List<CustomActivityDepositRaffleConfigProbabilityRewardEntity> rewards = getRewards(customActivityDepositRaffleConfigEntity, customId, table.getTradeVolume());
        // The count is lowered in memory before the draw and saved just after it.
        table.setRaffleResidueNumber(table.getRaffleResidueNumber() - 1);
        String rewardName = raffle(rewards);
        // Reward names are parsed as amounts, so every configured name must be a numeric string. A
        // non-numeric name throws NumberFormatException, which rolls back the transaction.
        BigDecimal amount = new BigDecimal(rewardName);
        repository.save(table);
        // Takes one draw from a number record and returns that record's id. A null id means no
        // record could supply the draw: the reported count is set to 0 after the save call above,
        // and the amount becomes zero, so no draw record is written and no balance is credited.
        Long numberRecordId = customActivityDepositRaffleNumberRecordService.updateRaffleReduceOne(customId);
        if (numberRecordId == null) {
            table.setRaffleResidueNumber(0);
            amount = BigDecimal.ZERO;
        } else {
            // The draw record links the row, the reward name and the number record that paid for
            // the draw.
            raffleRecordService.save(table, rewardName, numberRecordId);
        }
        CustomActivityDepositRaffleCustomRaffleDto customActivityDepositRaffleCustomRaffleDto = new CustomActivityDepositRaffleCustomRaffleDto();
        customActivityDepositRaffleCustomRaffleDto.setRaffleResidueNumber(table.getRaffleResidueNumber());
        customActivityDepositRaffleCustomRaffleDto.setAmount(amount);

        // Only a positive amount credits the balance. Zero-valued rewards, and draws with no
        // number record behind them, skip both the credit and the popup.
        if (BigDecimal.ZERO.compareTo(amount) < 0) {
            customInfoService.updateBalance(customId, amount);

            // The popup threshold is inclusive. Example: with popupMinAmount 20, a win of exactly
            // 20 adds a popup. The customer's cId is shown as the account.
            if (amount.compareTo(customActivityDepositRaffleConfigEntity.getPopupMinAmount()) >= 0) {
                WebActivityCustomDepositRafflePopupAddEntity webActivityCustomDepositRafflePopupAddEntity = new WebActivityCustomDepositRafflePopupAddEntity();
                webActivityCustomDepositRafflePopupAddEntity.setAccount(String.valueOf(table.getCId()));
                webActivityCustomDepositRafflePopupAddEntity.setAmount(amount);
                webActivityCustomDepositRafflePopupAddEntity.setName(table.getName());
                webActivityCustomDepositRafflePopupService.add(webActivityCustomDepositRafflePopupAddEntity);
            }

        }
        return customActivityDepositRaffleCustomRaffleDto;
    }

    /**
     * 客户信息
     **/
    @Override
    @Transactional(rollbackFor = Exception.class)
    public CustomActivityDepositRaffleCustomRaffleDto info(Long customId) throws ServiceException {
        // getTable only reads and never creates a row, so a customer without one gets a count of 0
        // and nothing is written.
        CustomActivityDepositRaffleTable table = getTable(customId);
        CustomActivityDepositRaffleCustomRaffleDto customActivityDepositRaffleCustomRaffleDto = new CustomActivityDepositRaffleCustomRaffleDto();
        if (table == null) {
            customActivityDepositRaffleCustomRaffleDto.setRaffleResidueNumber(0);
        } else {
            customActivityDepositRaffleCustomRaffleDto.setRaffleResidueNumber(table.getRaffleResidueNumber());
        }
        return customActivityDepositRaffleCustomRaffleDto;
    }

    /**
     * 活动配置
     **/
    @Override
    public CustomActivityDepositRaffleConfigEntity getActivityConfig() throws ServiceException {
        // A missing entry, unparsable JSON, or any of the five checked fields being null all end
        // as system_error. The throw inside the try is caught below, logged with the same message
        // and rethrown. Other fields used elsewhere, such as payCnMinNumber, expireTimeDay,
        // aimExpireDay and popupMinAmount, are not checked here.
        SysConfigTable sysConfigTable = sysConfigService.getByCode("ACTIVITY_DEPOSIT_RAFFLE_CONFIG_TYPE");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        try {
            CustomActivityDepositRaffleConfigEntity entity = JSON.parseObject(sysConfigTable.getValue(), CustomActivityDepositRaffleConfigEntity.class);
            if (entity == null
                    || entity.getActivityStartTime() == null
                    || entity.getActivityEndTime() == null
                    || entity.getProbabilitys() == null
                    || entity.getActivityRaffleEndTime() == null
            ) {
                throw ServiceException.exception("system_error");
            }
            return entity;
        } catch (Exception e) {
            String error = String.format("ACTIVITY_DEPOSIT_RAFFLE_CONFIG_TYPE value is null");
            log.error(error);
            throw ServiceException.exception("system_error");
        }
    }

    /**
     * 分页数据
     **/
    @Override
    public ResultWithPagerDto<CustomActivityDepositRaffleDto> pageList(CustomActivityDepositRaffleSearchEntity entity) throws ServiceException {
        // The count query runs first, and PageDto is built from the search entity and that count.
        Integer count = mapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        // A zero count returns an empty page without querying the rows.
        if (count == null || count.intValue() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        // Rows come from getList with the same search entity that was used for the count.
        List<CustomActivityDepositRaffleDto> dtos = getList(entity);
        return ResultWithPagerDto.success(pageDto, dtos);
    }

    /**
     * get list data
     **/
    @Override
    public List<CustomActivityDepositRaffleDto> getList(CustomActivityDepositRaffleSearchEntity entity) throws ServiceException {
        // An empty result gives an empty list.
        List<CustomActivityDepositRaffleView> views = mapper.pageList(entity);
        if (views == null || views.size() <= 0) {
            return new ArrayList<>();
        }
        List<CustomActivityDepositRaffleDto> dtos = new ArrayList<>(views.size());
        for (CustomActivityDepositRaffleView view : views) {
            CustomActivityDepositRaffleDto dto = new CustomActivityDepositRaffleDto();
            // The view is copied into the DTO field by field, matched by property name.
            BeanUtils.copyProperties(view, dto);
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * search single
     **/
    @Override
    public CustomActivityDepositRaffleDto searchSingle(Long id) throws ServiceException {
        // Looks up by primary key, not by customId, and a miss throws info_not_found.
        CustomActivityDepositRaffleTable table = repository.getFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(table);
    }

    /**
     * 更新转盘配置
     **/
    @Override
    public void updateConfigWeekRaffle(CustomActivityDepositRaffleUpdateConfigWeekRaffleEntity entity) throws ServiceException {
        // This is a read-modify-write of the JSON config that changes only weekRaffle. The other
        // values pass through CustomActivityDepositRaffleConfigEntity on the way back. Unlike
        // getActivityConfig, no required-field validation is done.
        SysConfigTable sysConfigTable = sysConfigService.getByCode("ACTIVITY_DEPOSIT_RAFFLE_CONFIG_TYPE");
        if (sysConfigTable == null) {
            throw ServiceException.exception("system_error");
        }
        CustomActivityDepositRaffleConfigEntity customActivityDepositRaffleConfigEntity = JSON.parseObject(sysConfigTable.getValue(), CustomActivityDepositRaffleConfigEntity.class);
        customActivityDepositRaffleConfigEntity.setWeekRaffle(entity.getWeekRaffle());
        sysConfigTable.setValue(JSON.toJSONString(customActivityDepositRaffleConfigEntity));
        sysConfigService.save(sysConfigTable);
    }

    /**
     * 获取表单
     **/
    @Transactional(rollbackFor = Exception.class)
    public CustomActivityDepositRaffleTable findTable(Long customId) throws ServiceException {
        // Gets or creates the row and always saves it, even when it already existed, so a null
        // count normalized to 0 below is written back. New rows take their profile fields from
        // customer info.
        CustomActivityDepositRaffleTable table = repository.findFirstByCustomId(customId);
        if (table == null) {
            CustomInfoTable customInfoTable = customInfoService.getFirstByCustomId(customId);
            table = new CustomActivityDepositRaffleTable();
            table.setCustomId(customInfoTable.getId());
            table.setName(CustomInfoUtil.getName(customInfoTable));
            table.setAgentId(customInfoTable.getAgentId());
            table.setCountry(customInfoTable.getCountry());
            table.setRaffleResidueNumber(0);
            table.setCId(customInfoTable.getCId());
            table.setCountryEnName(customInfoTable.getCountryEnName());
            table.setCountryName(customInfoTable.getCountryName());
            table.setAddIp("127.0.0.1");
            table.setAddTime(new Date());
            // getTradeVolume returns 0 for every customer, so a new row starts in the bracket
            // whose min is 0.
            table.setTradeVolume(getTradeVolume(customId));
        }
        if (table.getRaffleResidueNumber() == null) {
            table.setRaffleResidueNumber(0);
        }
        repository.save(table);
        return table;
    }

    /**
     * 获取表单
     **/
    private CustomActivityDepositRaffleTable getTable(Long customId) throws ServiceException {
        // Uses getFirstByCustomId rather than findFirstByCustomId. The null-to-0 fix is made in
        // memory only and is never saved.
        CustomActivityDepositRaffleTable table = repository.getFirstByCustomId(customId);
        if (table == null) {
            return null;
        }
        if (table.getRaffleResidueNumber() == null) {
            table.setRaffleResidueNumber(0);
        }
        return table;
    }

    /**
     * 获取奖励
     **/
    private List<CustomActivityDepositRaffleConfigProbabilityRewardEntity> getRewards(CustomActivityDepositRaffleConfigEntity customActivityDepositRaffleConfigEntity, Long customId, Float tradeVolume) throws ServiceException {
        // A null volume is treated as 0 before matching.
        if (tradeVolume == null) {
            tradeVolume = 0F;
        }
        List<CustomActivityDepositRaffleConfigProbabilityRewardEntity> rawards = null;
        for (CustomActivityDepositRaffleConfigProbabilityEntity probability : customActivityDepositRaffleConfigEntity.getProbabilitys()) {
            // The first matching bracket in config order wins. The lower bound is exclusive unless
            // min is 0, and the upper bound is inclusive unless max is 0 or less, which leaves the
            // top open. Example: with [0,1000] and [1000,0], volume 1000 falls in the first
            // bracket, 1500 in the second and 0 in the first. No match throws system_error.
            if ((tradeVolume > probability.getMin() || probability.getMin() == 0)
                    && (tradeVolume <= probability.getMax() || probability.getMax() <= 0)
            ) {
                rawards = probability.getRewards();
                break;
            }
        }
        if (rawards == null) {
            log.error("customId:" + customId + ",rawards is null,tradeVolume is :" + tradeVolume + ",customActivityDepositRaffleConfigEntity:" + JSON.toJSONString(customActivityDepositRaffleConfigEntity));
            throw ServiceException.exception("system_error");
        }
        return rawards;
    }

    /**
     * 转盘开奖
     **/
    private String raffle(List<CustomActivityDepositRaffleConfigProbabilityRewardEntity> rewards) {
        // Names are the keys of a TreeMap, so a duplicate name keeps only its last probability and
        // entries are sorted by name. The values and keys lists are built from the same map, so
        // they share one order.
        TreeMap<String, Double> map = new TreeMap<>();
        for (CustomActivityDepositRaffleConfigProbabilityRewardEntity reward : rewards) {
            map.put(reward.getName(), reward.getRewardProbability());
        }
        List<Double> list = new ArrayList<>(map.values());
        List<String> gifts = new ArrayList<>(map.keySet());
        AliasMethodUtil method = new AliasMethodUtil(list);
        // The index drawn from the probability list is used to pick from gifts, which works only
        // because both lists came from the same map in the same order.
        int index = method.next();
        String reward = gifts.get(index);
        return reward;
    }

    /**
     * 转化对象
     **/
    private CustomActivityDepositRaffleDto transform(CustomActivityDepositRaffleTable table) {
        CustomActivityDepositRaffleDto dto = new CustomActivityDepositRaffleDto();
        // Copies the row's fields into the DTO by matching property names.
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    /**
     * 生成目标
     **/
    private CustomActivityDepositRaffleAimTable generateAim(CustomActivityDepositRaffleAddNumberEntity entity,
                                                            CustomActivityDepositRaffleTable table,
                                                            CustomActivityDepositRaffleConfigEntity configEntity) throws ServiceException {
        // The aim copies the customer fields from the row. Its window starts now and ends
        // aimExpireDay days later, and it records the draw count of the deposit grant that created
        // it.
        CustomActivityDepositRaffleAimAddEntity raffleAimAddEntity = new CustomActivityDepositRaffleAimAddEntity();
        BeanUtils.copyProperties(table, raffleAimAddEntity);
        raffleAimAddEntity.setStartTime(new Date());
        raffleAimAddEntity.setEndTime(DateUtil.operationDay(raffleAimAddEntity.getStartTime(), configEntity.getAimExpireDay()));
        raffleAimAddEntity.setRaffleNumber(entity.getNumber());
        CustomActivityDepositRaffleAimTable raffleAimTable = customActivityDepositRaffleAimService.add(raffleAimAddEntity, configEntity);
        return raffleAimTable;
    }

    /**
     * 获取交易量
     **/
    private Float getTradeVolume(Long customId) {
        // Returns 0F for any customerId, so every row created by findTable starts with a trade
        // volume of 0.
        return 0F;
    }


}
