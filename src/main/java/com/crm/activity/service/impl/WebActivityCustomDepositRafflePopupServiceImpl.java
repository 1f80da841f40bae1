/*
 * Manages popup records for a deposit raffle activity, covering single lookups, paged searches,
 * and transactional add, update and delete. Reads go through getById, which turns a missing row
 * into info_not_found. Rows become search DTOs by copying matching properties with BeanUtils.
 * Paged search asks the mapper for a total count, formats page metadata from it, and runs the page
 * query through pageSearchList only when the count is positive. Writes copy the request entity
 * straight onto a table row and save it through the repository.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebActivityCustomDepositRafflePopupMapper;
import com.crm.activity.dao.repository.WebActivityCustomDepositRafflePopupRepository;
import com.crm.activity.service.WebActivityCustomDepositRafflePopupService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupSearchDto;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupAddEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupSearchListEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityCustomDepositRafflePopupTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WebActivityCustomDepositRafflePopupServiceImpl implements WebActivityCustomDepositRafflePopupService {

    @Autowired
    private WebActivityCustomDepositRafflePopupRepository repository;

    @Autowired
    private WebActivityCustomDepositRafflePopupMapper mapper;

    @Override
    public WebActivityCustomDepositRafflePopupTable getById(Long id) throws ServiceException {
        // getById throws info_not_found instead of returning null, so callers receive either a row
        // or an exception.
        WebActivityCustomDepositRafflePopupTable table = repository.getFirstById(id);
        if (table == null) {
            throw new ServiceException("info_not_found");
        }
        return table;
    }

    @Override
    public BaseResultDto<WebActivityCustomDepositRafflePopupSearchDto> searchSingle(Long id) throws ServiceException {
        WebActivityCustomDepositRafflePopupTable WebActivityCustomDepositRafflePopupTable = getById(id);
        if (WebActivityCustomDepositRafflePopupTable == null) {
            throw new ServiceException("system_error");
        }

        WebActivityCustomDepositRafflePopupSearchDto dto = new WebActivityCustomDepositRafflePopupSearchDto();
        // Only properties whose names and types match between the table and the DTO are copied;
        // the rest keep their defaults.
        BeanUtils.copyProperties(WebActivityCustomDepositRafflePopupTable, dto);

        return BaseResultDto.success(dto);
    }

    @Override
    public List<WebActivityCustomDepositRafflePopupSearchDto> pageSearchList(WebActivityCustomDepositRafflePopupSearchListEntity entity) throws ServiceException {
        // The mapper runs the paged query with the entity's criteria; when it finds no rows the
        // method returns null rather than an empty list.
        List<WebActivityCustomDepositRafflePopupTable> tables = mapper.pageList(entity);
        if (tables != null && tables.size() > 0) {
            List<WebActivityCustomDepositRafflePopupSearchDto> dtos = new ArrayList<>(tables.size());
            for (WebActivityCustomDepositRafflePopupTable table : tables) {
                WebActivityCustomDepositRafflePopupSearchDto dto = new WebActivityCustomDepositRafflePopupSearchDto();

                BeanUtils.copyProperties(table, dto);

                dtos.add(dto);
            }
            return dtos;
        }
        return null;
    }

    @Override
    public ResultWithPagerDto<WebActivityCustomDepositRafflePopupSearchDto> pageSearchPageList(WebActivityCustomDepositRafflePopupSearchListEntity entity) throws ServiceException {
        // 分页查询总数
        Integer count = mapper.countList(entity);
        // 格式化搜索结果集
        PageDto pageDto = PageDto.format(entity, count);
        // When the count is positive, whatever pageSearchList returns, including null, is passed
        // along with the page metadata; a null or zero count returns the metadata alone.
        if (count != null && count > 0) {
            // 列表查询条件
            List<WebActivityCustomDepositRafflePopupSearchDto> dtos = pageSearchList(entity);
            return ResultWithPagerDto.success(pageDto, dtos);
        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebActivityCustomDepositRafflePopupAddEntity entity) throws ServiceException {

        WebActivityCustomDepositRafflePopupTable table = new WebActivityCustomDepositRafflePopupTable();
        // Every matching property of the add entity, including null values, is copied onto a fresh
        // row before saving.
        BeanUtils.copyProperties(entity, table);
        repository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebActivityCustomDepositRafflePopupUpdateEntity entity) throws ServiceException {
        WebActivityCustomDepositRafflePopupTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // BeanUtils copies null values as well, so any field left null in the update entity
        // overwrites the stored value.
        BeanUtils.copyProperties(entity, table);
        repository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebActivityCustomDepositRafflePopupDeleteEntity entity) throws ServiceException {

        // All rows matching the given ids are loaded and removed in one repository call inside the
        // transaction, so a failure rolls back the whole batch.
        List<WebActivityCustomDepositRafflePopupTable> tables = repository.findAllByIdIn(entity.getIds());
        if (tables == null) {
            throw ServiceException.exception("info_not_found");
        }

        repository.delete(tables);
    }
}
