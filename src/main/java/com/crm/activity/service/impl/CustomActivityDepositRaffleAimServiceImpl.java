/*
 * Creates, lists and settles customers' trade-volume aims that earn raffle chances in a deposit
 * raffle activity. add caps a new aim by the configured daily limit and stores it as in progress,
 * while existAim and getCustomNotExpireAim look up a customer's live aim. A scheduled job first
 * settles in-progress aims whose end time has passed, then checks still-running aims for early
 * completion. Both passes fetch each customer's traded volume over the aim's window through
 * getCustomLet. For every aim met, they write a raffle-number record and a remaining-count update
 * with source TASK_LET.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomActivityDepositRaffleAimMapper;
import com.crm.activity.dao.repository.CustomActivityDepositRaffleAimRepository;
import com.crm.activity.service.CustomActivityDepositRaffleAimService;
import com.crm.activity.service.CustomActivityDepositRaffleNumberRecordService;
import com.crm.activity.service.CustomActivityDepositRaffleService;
import com.crm.activity.service.CustomActivityDepositRaffleVolumeService;
import com.crm.rely.backend.core.constant.CustomActivityDepositRaffleSourceEnum;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.aim.CustomActivityDepositRaffleAimDto;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleUpdateNumberEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.CustomActivityDepositRaffleVolumeSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.aim.CustomActivityDepositRaffleAimAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.aim.CustomActivityDepositRaffleAimSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.number.CustomActivityDepositRaffleNumberRecordAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleAimTable;
import com.crm.rely.backend.core.pojo.view.TradeHistoryCustomActivityRaffleVolumeView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Status codes used throughout are 0 in progress, 1 complete and 2 expired; a live aim means
 * status 0 with an end time still after now.
 */
@Service
public class CustomActivityDepositRaffleAimServiceImpl implements CustomActivityDepositRaffleAimService {

    @Autowired
    private CustomActivityDepositRaffleAimRepository repository;

    @Autowired
    private CustomActivityDepositRaffleAimMapper mapper;

    @Autowired
    private CustomActivityDepositRaffleNumberRecordService customActivityDepositRaffleNumberRecordService;

    @Autowired
    private CustomActivityDepositRaffleService customActivityDepositRaffleService;

    @Autowired
    private CustomActivityDepositRaffleVolumeService customActivityDepositRaffleVolumeService;

    /**
     * Returns null without saving when the customer's aims dated today already use up the daily
     * limit. Otherwise the requested count is cut first to the limit and then to what is left
     * today.
     */
    @Override
    public CustomActivityDepositRaffleAimTable add(CustomActivityDepositRaffleAimAddEntity entity, CustomActivityDepositRaffleConfigEntity configEntity) throws ServiceException {
        //判断是否超过每日进行了多少条目标
        int aimNumber;
        // With a daily limit of 5 and a request of 7, aimNumber becomes 5 before today's aims are
        // considered.
        if (entity.getRaffleNumber() > configEntity.getAimDayLimitNumber()) {
            aimNumber = configEntity.getAimDayLimitNumber();
        } else {
            aimNumber = entity.getRaffleNumber();
        }
        // The same date is used both to find today's aims and to stamp the new one, so the daily
        // sum only counts rows saved with this value.
        Date nowDate = DateUtil.parseDate();
        List<CustomActivityDepositRaffleAimTable> tables = repository.getAllByCustomIdAndAimDate(entity.getCustomId(), nowDate);
        if (tables != null) {
            int nowDateAimNumber = 0;
            for (CustomActivityDepositRaffleAimTable table : tables) {
                nowDateAimNumber += table.getRaffleNumber();
            }
            // Example: limit 5, aims today of 2 and 1 give a sum of 3, leaving a residue of 2. A
            // request of 4 then becomes an aim of 2, and a sum of 5 returns null.
            if (nowDateAimNumber >= configEntity.getAimDayLimitNumber()) {
                return null;
            } else {
                int residueNumber = configEntity.getAimDayLimitNumber() - nowDateAimNumber;
                //获取剩下的可进行目标的记录数
                if (aimNumber > residueNumber) {
                    aimNumber = residueNumber;
                }
            }

        }
        CustomActivityDepositRaffleAimTable table = new CustomActivityDepositRaffleAimTable();
        // Copied fields come first; the status, date, volume and count set below overwrite
        // anything copied under the same names.
        BeanUtils.copyProperties(entity, table);
        //目标状态：0 进行中，1 完成，2 过期
        table.setAimStatus(0);
        table.setAimDate(nowDate);
        // The volume target is the capped count itself, so an aim of 2 must reach a traded volume
        // of at least 2.0 to complete.
        table.setTradeVolume(new Float(aimNumber));
        table.setRaffleNumber(aimNumber);
        repository.save(table);
        return table;
    }

    /**
     * Uses the same status and end-time condition as getCustomNotExpireAim, so the two agree on
     * whether a live aim exists.
     */
    @Override
    public boolean existAim(Long customId) {
        //不光是判断存在的还有判断是否过期
        return repository.existsByCustomIdAndAimStatusAndEndTimeGreaterThan(customId, 0, new Date());
    }

    /**
     * Returns a copy of the first matching live aim, or null when there is none; other live aims
     * for the customer are not returned.
     */
    @Override
    public CustomActivityDepositRaffleAimDto getCustomNotExpireAim(Long customId) {
        CustomActivityDepositRaffleAimTable table = repository.getFirstByCustomIdAndAimStatusAndEndTimeGreaterThan(customId, 0, new Date());
        if (table == null) {
            return null;
        }
        CustomActivityDepositRaffleAimDto dto = new CustomActivityDepositRaffleAimDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    @Override
    public BaseResultWithPagerDto<CustomActivityDepositRaffleAimDto> searchPage(CustomActivityDepositRaffleAimSearchEntity entity) throws ServiceException {
        // searchList is only called when the count is positive. A null or zero count returns
        // just the pager.
        Integer count = mapper.countList(entity);
        // The pager is built from the count before the list query runs, and searchList gets the
        // same search entity, so its paging fields reach mapper.pageList.
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            List<CustomActivityDepositRaffleAimDto> dto = searchList(entity);
            return ResultWithPagerDto.success(pageDto, dto);
        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }

    /**
     * Each row is copied field by field into a new DTO, keeping the mapper's order.
     */
    @Override
    public List<CustomActivityDepositRaffleAimDto> searchList(CustomActivityDepositRaffleAimSearchEntity entity) throws ServiceException {
        List<CustomActivityDepositRaffleAimTable> tables = mapper.pageList(entity);
        // An empty result gives an empty list.
        if (tables == null || tables.size() <= 0) {
            return new ArrayList<>();
        }
        List<CustomActivityDepositRaffleAimDto> dtos = new ArrayList<>(tables.size());
        for (CustomActivityDepositRaffleAimTable table : tables) {
            CustomActivityDepositRaffleAimDto dto = new CustomActivityDepositRaffleAimDto();
            BeanUtils.copyProperties(table, dto);

            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * Runs five minutes after startup and then five minutes after each run ends. Both passes run
     * inside this one transaction, so an exception in either rolls back the saves and updates of
     * both.
     */
    @Scheduled(initialDelay = 1000 * 60 * 5, fixedDelay = 1000 * 60 * 5)
    @Transactional(rollbackFor = Exception.class)
    public void automatic() throws ServiceException {
        // Expiry runs first and takes aims with end time before now, and the valid pass takes end
        // time after now. An aim whose end time equals the current instant is left for a later
        // run.
        automaticExpire();
        automaticValidAim();
    }

    /**
     * Every aim past its end time while still in progress is settled for good. It becomes complete
     * if the customer's volume over its window reached the target, and expired otherwise,
     * including when no volume was found.
     */
    public void automaticExpire() throws ServiceException {
        //处理已过期但仍在进行中的目标
        List<CustomActivityDepositRaffleAimTable> tables = repository.findAllByAimStatusAndEndTimeLessThan(0, new Date());
        if (tables == null || tables.size() <= 0) {
            return;
        }
        // The config is read once per run and feeds the expiry time of every raffle record
        // generated below.
        CustomActivityDepositRaffleConfigEntity activityConfig = customActivityDepositRaffleService.getActivityConfig();
        List<CustomActivityDepositRaffleNumberRecordAddEntity> customActivityDepositRaffleNumberRecordAddEntities = new ArrayList<>(tables.size());
        List<CustomActivityDepositRaffleUpdateNumberEntity> customActivityDepositRaffleUpdateNumberEntities = new ArrayList<>(tables.size());
        // A null map means no volume came back for any customer, so every aim in this batch ends
        // up expired.
        Map<Long, TradeHistoryCustomActivityRaffleVolumeView> map = getCustomLet(tables);
        for (CustomActivityDepositRaffleAimTable table : tables) {
            if (map != null && map.size() > 0) {
                TradeHistoryCustomActivityRaffleVolumeView let = map.getOrDefault(table.getCustomId(), null);
                if (let != null) {
                    // Example: a volume of 5 against a target of 3.0 completes the aim and grants
                    // its 3 raffle chances; a volume of 2 expires it.
                    if (let.getVolume() >= table.getTradeVolume()) {
                        table.setAimStatus(1);
                        //生成一条抽奖次数记录
                        CustomActivityDepositRaffleNumberRecordAddEntity customActivityDepositRaffleNumberRecordAddEntity = generateRaffleNumberEntity(table, activityConfig);
                        customActivityDepositRaffleNumberRecordAddEntities.add(customActivityDepositRaffleNumberRecordAddEntity);

                        //更新剩余可抽奖次数
                        CustomActivityDepositRaffleUpdateNumberEntity customActivityDepositRaffleUpdateNumberEntity = new CustomActivityDepositRaffleUpdateNumberEntity();
                        customActivityDepositRaffleUpdateNumberEntity.setCustomId(table.getCustomId());
                        // The remaining count added is the aim's own raffle number, matching the
                        // record generated just above.
                        customActivityDepositRaffleUpdateNumberEntity.setRaffleResidueNumber(table.getRaffleNumber());
                        customActivityDepositRaffleUpdateNumberEntity.setSourceEnum(CustomActivityDepositRaffleSourceEnum.TASK_LET);
                        customActivityDepositRaffleUpdateNumberEntities.add(customActivityDepositRaffleUpdateNumberEntity);
                    } else {//未完成
                        table.setAimStatus(2);
                    }
                } else {
                    table.setAimStatus(2);
                }
            } else {
                table.setAimStatus(2);
            }
        }
        // All fetched aims are saved, since every one changed status, before the raffle records
        // and counts are written.
        repository.save(tables);
        if (customActivityDepositRaffleNumberRecordAddEntities.size() > 0) {
            customActivityDepositRaffleNumberRecordService.saveBatchAim(customActivityDepositRaffleNumberRecordAddEntities);
        }
        if (customActivityDepositRaffleUpdateNumberEntities.size() > 0) {
            customActivityDepositRaffleService.updateNumber(customActivityDepositRaffleUpdateNumberEntities);
        }

    }

    /**
     * Only aims that met their target are changed and saved; the rest stay in progress for the
     * next run or for automaticExpire once they end.
     */
    public void automaticValidAim() throws ServiceException {
        //进行有效期内查看是否有完成的目标
        List<CustomActivityDepositRaffleAimTable> tables = repository.findAllByAimStatusAndEndTimeGreaterThan(0, new Date());
        if (tables == null || tables.size() <= 0) {
            return;
        }
        CustomActivityDepositRaffleConfigEntity activityConfig = customActivityDepositRaffleService.getActivityConfig();
        List<CustomActivityDepositRaffleAimTable> saveTables = new ArrayList<>(tables.size());
        List<CustomActivityDepositRaffleNumberRecordAddEntity> customActivityDepositRaffleNumberRecordAddEntities = new ArrayList<>(tables.size());
        List<CustomActivityDepositRaffleUpdateNumberEntity> customActivityDepositRaffleUpdateNumberEntities = new ArrayList<>(tables.size());
        //查询下流水，和目标的流水一比较
        Map<Long, TradeHistoryCustomActivityRaffleVolumeView> map = getCustomLet(tables);
        // With no volume data at all, nothing is saved or granted in this pass.
        if (map != null && map.size() > 0) {
            for (CustomActivityDepositRaffleAimTable table : tables) {

                TradeHistoryCustomActivityRaffleVolumeView let = map.getOrDefault(table.getCustomId(), null);
                if (let != null) {
                    if (let.getVolume() >= table.getTradeVolume()) {
                        table.setAimStatus(1);
                        saveTables.add(table);

                        //生成一条抽奖次数记录
                        CustomActivityDepositRaffleNumberRecordAddEntity customActivityDepositRaffleNumberRecordAddEntity = generateRaffleNumberEntity(table, activityConfig);
                        customActivityDepositRaffleNumberRecordAddEntities.add(customActivityDepositRaffleNumberRecordAddEntity);

                        //更新剩余可抽奖次数
                        CustomActivityDepositRaffleUpdateNumberEntity customActivityDepositRaffleUpdateNumberEntity = new CustomActivityDepositRaffleUpdateNumberEntity();
                        customActivityDepositRaffleUpdateNumberEntity.setCustomId(table.getCustomId());
                        customActivityDepositRaffleUpdateNumberEntity.setRaffleResidueNumber(table.getRaffleNumber());
                        customActivityDepositRaffleUpdateNumberEntity.setSourceEnum(CustomActivityDepositRaffleSourceEnum.TASK_LET);
                        customActivityDepositRaffleUpdateNumberEntities.add(customActivityDepositRaffleUpdateNumberEntity);

                    }

                }
            }
            // Aims are marked complete before the records and counts are written, so a completed
            // aim is not picked up again as status 0.
            if (saveTables.size() > 0) {
                repository.save(saveTables);
            }

            if (customActivityDepositRaffleNumberRecordAddEntities.size() > 0) {
                customActivityDepositRaffleNumberRecordService.saveBatchAim(customActivityDepositRaffleNumberRecordAddEntities);
            }

            if (customActivityDepositRaffleUpdateNumberEntities.size() > 0) {
                customActivityDepositRaffleService.updateNumber(customActivityDepositRaffleUpdateNumberEntities);
            }

        }


    }

    /**
     * Builds one volume query per aim, bounded by that aim's start and end time, and indexes the
     * results by customer id. Returns null when there are no aims or no volume rows, and callers
     * treat null as no volume for anyone.
     */
    private Map<Long, TradeHistoryCustomActivityRaffleVolumeView> getCustomLet(List<CustomActivityDepositRaffleAimTable> tables) throws ServiceException {
        if (tables != null && tables.size() > 0) {
            List<CustomActivityDepositRaffleVolumeSearchEntity> entities = new ArrayList<>(tables.size());
            for (CustomActivityDepositRaffleAimTable table : tables) {
                CustomActivityDepositRaffleVolumeSearchEntity customActivityDepositRaffleVolumeSearchEntity = new CustomActivityDepositRaffleVolumeSearchEntity();
                customActivityDepositRaffleVolumeSearchEntity.setCustomId(table.getCustomId());
                customActivityDepositRaffleVolumeSearchEntity.setStartDate(table.getStartTime());
                customActivityDepositRaffleVolumeSearchEntity.setEndDate(table.getEndTime());
                entities.add(customActivityDepositRaffleVolumeSearchEntity);
            }
            // All aims go in one batched call instead of one query per customer.
            List<TradeHistoryCustomActivityRaffleVolumeView> volumeViews = customActivityDepositRaffleVolumeService.getVolume(entities);
            if (volumeViews != null && volumeViews.size() > 0) {
                Map<Long, TradeHistoryCustomActivityRaffleVolumeView> volumeViewMap = new HashMap<>(volumeViews.size());
                for (TradeHistoryCustomActivityRaffleVolumeView volumeView : volumeViews) {

                    // Keyed by customer id only, so if several rows share a customer the last one
                    // in the list wins.
                    volumeViewMap.put(volumeView.getCustomId(), volumeView);

                }
                return volumeViewMap;
            }

        }
        return null;

    }

    /**
     * Turns a completed aim into a raffle-number record whose granted and remaining counts both
     * equal the aim's raffle number.
     */
    private CustomActivityDepositRaffleNumberRecordAddEntity generateRaffleNumberEntity(CustomActivityDepositRaffleAimTable table, CustomActivityDepositRaffleConfigEntity activityConfig) {
        CustomActivityDepositRaffleNumberRecordAddEntity recordAddEntity = new CustomActivityDepositRaffleNumberRecordAddEntity();
        // Properties are copied first, so the explicit setters below take priority over any
        // same-named fields on the aim.
        BeanUtils.copyProperties(table, recordAddEntity);
        // The record points back to the aim through its id, which is the same id written into the
        // content text.
        recordAddEntity.setRaffleId(table.getId());
        recordAddEntity.setRaffleNumber(table.getRaffleNumber());
        recordAddEntity.setRaffleResidueNumber(table.getRaffleNumber());
        // Example: target 3.0 on aim 42 gives the text "aim trade volume:3.0 complete,aim id:42".
        recordAddEntity.setContent("aim trade volume:" + table.getTradeVolume() + " complete,aim id:" + table.getId());
        // The expiry comes from the configured expireTimeDay through DateUtil.operationDay and is
        // computed when the record is built, not when the aim ended.
        recordAddEntity.setExpireTime(DateUtil.operationDay(activityConfig.getExpireTimeDay()));
        recordAddEntity.setSourceEnum(CustomActivityDepositRaffleSourceEnum.TASK_LET);
        return recordAddEntity;
    }
}
