/*
 * Keeps a list of customers given an activity exception, found by login, and switches login
 * functions on and off for them. add finds the customer through login and info records, copies
 * their identity into the row with activityStatus 1, and passes any closeFunctions to
 * customLoginService with flag 1. update refuses rows already at activityStatus 2. When a request
 * sets restore to 1 and moves a row to 2, it passes the functions back with flag 0. The rest is
 * plain paging, single lookup and bulk delete by ids.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomActivityExceptionalManagerMapper;
import com.crm.activity.dao.repository.CustomActivityExceptionalManagerRepository;
import com.crm.activity.service.CustomActivityExceptionalManageService;
import com.crm.activity.service.CustomInfoService;
import com.crm.activity.service.CustomLoginService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.exceptional.manager.CustomActivityExceptionalManagerDto;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.CustomActivityExceptionalManagerAddEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.CustomActivityExceptionalManagerDeleteEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.CustomActivityExceptionalManagerSearchEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.CustomActivityExceptionalManagerUpdateEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityExceptionalManagerTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomActivityExceptionalManageServiceImpl implements CustomActivityExceptionalManageService {

    @Autowired
    private CustomActivityExceptionalManagerRepository repository;

    @Autowired
    private CustomActivityExceptionalManagerMapper mapper;

    @Autowired
    private CustomInfoService customInfoService;

    @Autowired
    private CustomLoginService customLoginService;

    @Override
    public CustomActivityExceptionalManagerTable getById(Long id) throws ServiceException {
        CustomActivityExceptionalManagerTable table;

        // A missing row throws activity_not_exist_error, so callers of getById never receive null.
        table = repository.getFirstById(id);
        if (table == null) {
            throw new ServiceException("activity_not_exist_error");
        }
        return table;
    }

    @Override
    public CustomActivityExceptionalManagerDto searchSingle(Long id) throws ServiceException {
        CustomActivityExceptionalManagerTable table = getById(id);
        if (table == null) {
            throw new ServiceException("system_error");
        }
        CustomActivityExceptionalManagerDto dto = this.transform(table);
        return dto;
    }

    @Override
    public ResultWithPagerDto<CustomActivityExceptionalManagerDto> pageSearchPageList(CustomActivityExceptionalManagerSearchEntity entity) throws ServiceException {
        // A zero or null count returns the pager alone without running the page query.
        Integer count = mapper.countList(entity);

        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        List<CustomActivityExceptionalManagerDto> dtos = pageSearchList(entity);
        if (dtos == null || dtos.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        return ResultWithPagerDto.success(pageDto, dtos);
    }

    @Override
    public List<CustomActivityExceptionalManagerDto> pageSearchList(CustomActivityExceptionalManagerSearchEntity entity) throws ServiceException {
        // Unlike the paging wrapper, this returns null rather than an empty list when nothing
        // matches. pageSearchPageList checks for that null.
        List<CustomActivityExceptionalManagerTable> tables = mapper.pageList(entity);
        if (tables == null || tables.size() <= 0) {
            return null;
        }

        List<CustomActivityExceptionalManagerDto> dtos = new ArrayList<>(tables.size());
        for (CustomActivityExceptionalManagerTable table : tables) {
            CustomActivityExceptionalManagerDto dto = transform(table);
            dtos.add(dto);
        }

        return dtos;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void add(CustomActivityExceptionalManagerAddEntity entity) throws ServiceException {
        // Both the login record and the customer info record must exist, or the call throws
        // info_not_found.
        CustomLoginTable customLoginTable = customLoginService.getByLogin(entity.getLogin());
        if (customLoginTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        CustomInfoTable customInfoTable = customInfoService.getFirstByCustomId(customLoginTable.getCustomId());
        if (customInfoTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        CustomActivityExceptionalManagerTable table = new CustomActivityExceptionalManagerTable();
        BeanUtils.copyProperties(entity, table);
        // customId is set from the info row's id. The name is built by CustomInfoUtil from that
        // row.
        table.setCustomId(customInfoTable.getId());
        // New entries always start at activityStatus 1, whatever the request holds.
        table.setActivityStatus(1);
        table.setAgentId(customInfoTable.getAgentId());
        table.setCountryEnName(customInfoTable.getCountryEnName());
        table.setName(CustomInfoUtil.getName(customInfoTable));
        table.setCountry(customInfoTable.getCountry());
        table.setCountryName(customInfoTable.getCountryName());
        table.setCId(customInfoTable.getCId());
        repository.save(table);

        // The close call runs only when closeFunctions is non-empty, and it uses the login stored
        // on the saved row.
        if (!Strings.isNullOrEmpty(table.getCloseFunctions())) {
            customLoginService.updateCloseFunctions(table.getLogin(), table.getCloseFunctions(), 1);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void update(CustomActivityExceptionalManagerUpdateEntity entity) throws ServiceException {
        CustomActivityExceptionalManagerTable table = repository.findFirstById(entity.getId());

        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // A missing status falls back to the stored one, so the property copy below does not write
        // null over it.
        if (entity.getActivityStatus() == null) {
            entity.setActivityStatus(table.getActivityStatus());
        }
        // A row already at activityStatus 2 cannot be changed, which also means it can be restored
        // only once.
        if (table.getActivityStatus() != null && table.getActivityStatus().equals(2)) {
            throw ServiceException.exception("not_permit");
        }
        BeanUtils.copyProperties(entity, table);
        repository.save(table);

        // Example: stored status 1, request status 2, restore 1, closeFunctions "x". The row is
        // saved at 2 and then updateCloseFunctions(login, "x", 0) runs. With restore 1 but status
        // left at 1, only the save happens.
        if (entity.getRestore() != null && entity.getRestore().equals(1)) {
            if (table.getActivityStatus() != null && entity.getActivityStatus().equals(2)) {
                if (!Strings.isNullOrEmpty(table.getCloseFunctions())) {
                    customLoginService.updateCloseFunctions(table.getLogin(), table.getCloseFunctions(), 0);
                }
            }
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delete(CustomActivityExceptionalManagerDeleteEntity entity) throws ServiceException {
        // Only rows found for the given ids are deleted; ids that match no row are skipped without
        // an error.
        List<CustomActivityExceptionalManagerTable> tables = repository.findAllByIdIn(entity.getIds());
        if (tables == null) {
            throw ServiceException.exception("info_not_found");
        }
        repository.delete(tables);
    }

    /**
     * A straight property copy with no derived fields.
     */
    public CustomActivityExceptionalManagerDto transform(CustomActivityExceptionalManagerTable table) {
        CustomActivityExceptionalManagerDto dto = new CustomActivityExceptionalManagerDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

}
