/*
 * Stores each raffle draw as a record row and serves those records by page, by id, or by date
 * through mapper.getNotWeekRaffleRecordByDate. save builds the record from a raffle row plus the
 * reward name and the number record id the caller passes in. The read paths map rows or views onto
 * DTOs with BeanUtils.copyProperties.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomActivityDepositRaffleRecordMapper;
import com.crm.activity.dao.repository.CustomActivityDepositRaffleRecordRepository;
import com.crm.activity.service.CustomActivityDepositRaffleRecordService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.CustomActivityDepositRaffleRecordDto;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.CustomActivityDepositRaffleRecordSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekRaffleEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleRecordTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityDepositRaffleRecordView;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomActivityDepositRaffleRecordServiceImpl implements CustomActivityDepositRaffleRecordService {

    private static final Logger log = Logger.getLogger(CustomActivityDepositRaffleRecordServiceImpl.class);
    @Autowired
    private CustomActivityDepositRaffleRecordRepository repository;
    @Autowired
    private CustomActivityDepositRaffleRecordMapper mapper;

    /**
     * 保存
     *
     * @param table
     * @param rewardName
     * @param numberRecordId
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void save(CustomActivityDepositRaffleTable table, String rewardName, Long numberRecordId) throws ServiceException {
        CustomActivityDepositRaffleRecordTable customActivityDepositRaffleRecordTable = new CustomActivityDepositRaffleRecordTable();
        // All matching properties are copied from the raffle row first, so the setters after this
        // line override whatever the copy wrote.
        BeanUtils.copyProperties(table, customActivityDepositRaffleRecordTable);
        // Clearing the copied id keeps the new record from carrying the raffle row's id; that id
        // is stored as raffleId instead.
        customActivityDepositRaffleRecordTable.setId(null);
        customActivityDepositRaffleRecordTable.setAddTime(new Date());
        customActivityDepositRaffleRecordTable.setRaffleNumberRecordId(numberRecordId);
        customActivityDepositRaffleRecordTable.setRaffleId(table.getId());
        // content holds the reward name passed in, not any content copied from the raffle row.
        customActivityDepositRaffleRecordTable.setContent(rewardName);
        repository.save(customActivityDepositRaffleRecordTable);
    }

    /**
     * 分页查询
     *
     * @param entity
     * @throws ServiceException
     */
    @Override
    public ResultWithPagerDto<CustomActivityDepositRaffleRecordDto> pageList(CustomActivityDepositRaffleRecordSearchEntity entity) throws ServiceException {
        // Counts first so getList is called only when rows exist.
        Integer count = mapper.countList(entity);
        // The pager is built even for a null or zero count, and in that case no list query runs.
        PageDto pageDto = PageDto.format(entity, count);
        if (null != count && count > 0) {
            List<CustomActivityDepositRaffleRecordDto> customActivityHundredDtos = getList(entity);
            return ResultWithPagerDto.success(pageDto, customActivityHundredDtos);
        }
        return ResultWithPagerDto.success(pageDto);
    }

    /**
     * 查询列表
     *
     * @param entity
     * @throws ServiceException
     */
    @Override
    public List<CustomActivityDepositRaffleRecordDto> getList(CustomActivityDepositRaffleRecordSearchEntity entity) throws ServiceException {
        // Each view from mapper.pageList is copied into a fresh DTO, in the mapper's order.
        List<CustomActivityDepositRaffleRecordView> views = mapper.pageList(entity);
        if (null != views && views.size() > 0) {
            List<CustomActivityDepositRaffleRecordDto> customActivityHundredDtos = new ArrayList<>(views.size());
            for (CustomActivityDepositRaffleRecordView view : views) {
                CustomActivityDepositRaffleRecordDto dto = new CustomActivityDepositRaffleRecordDto();
                BeanUtils.copyProperties(view, dto);
                customActivityHundredDtos.add(dto);
            }
            return customActivityHundredDtos;
        }
        // A null or empty result returns an empty list.
        return new ArrayList<>();
    }

    /**
     * 详情
     *
     * @param id id
     * @throws ServiceException
     */
    @Override
    public CustomActivityDepositRaffleRecordDto searchSingle(Long id) throws ServiceException {
        CustomActivityDepositRaffleRecordTable table = repository.getFirstById(id);
        if (table == null) {
            // An unknown id throws info_not_found rather than returning null.
            throw ServiceException.exception("info_not_found");
        }
        return transform(table);
    }

    /**
     * 按日期查询未参与周抽奖的抽奖记录
     *
     * @param entity
     * @return
     */
    @Override
    public List<CustomActivityDepositRaffleRecordTable> getNotWeekRaffleRecordByDate(CustomActivityDepositRaffleWeekRaffleEntity entity) {
        // Passes the week-raffle entity straight to the mapper and returns its rows unconverted,
        // as table objects rather than DTOs.
        return mapper.getNotWeekRaffleRecordByDate(entity);
    }

    /**
     * 属性转化
     *
     * @param table
     * @return
     */
    private CustomActivityDepositRaffleRecordDto transform(CustomActivityDepositRaffleRecordTable table) {
        CustomActivityDepositRaffleRecordDto dto = new CustomActivityDepositRaffleRecordDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

}
