/*
 * Stores activity surplus configurations together with their rule rows, keeping the state list as
 * one comma-joined string in the table and splitting it back into a list when reading. Add and
 * update save the main row first and then read its id, which every new rule row carries as its
 * activity id; update and delete also remove rule rows by that id. Paged search counts through the
 * mapper and fetches rows only for a positive count. Single lookup converts the row and attaches
 * its rule rows, and all writes run in transactions that roll back on any exception.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebActivitySurplusMapper;
import com.crm.activity.dao.repository.CustomActivitySurplusRuleRepository;
import com.crm.activity.dao.repository.WebActivitySurplusRepository;
import com.crm.activity.service.WebActivitySurplusService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.surplus.CustomActivitySurplusRuleDto;
import com.crm.rely.backend.core.dto.web.activity.surplus.WebActivitySurplusListDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.surplus.CustomActivitySurplusRuleEntity;
import com.crm.rely.backend.core.entity.web.activity.surplus.WebActivitySurplusAddEntity;
import com.crm.rely.backend.core.entity.web.activity.surplus.WebActivitySurplusDeleteEntitys;
import com.crm.rely.backend.core.entity.web.activity.surplus.WebActivitySurplusSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.surplus.WebActivitySurplusUpdateEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivitySurplusRuleTable;
import com.crm.rely.backend.core.pojo.table.WebActivitySurplusTable;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 活动转化配置
 */
@Service
public class WebActivitySurplusServiceImpl implements WebActivitySurplusService {

    /**
     * Main configuration rows, looked up by id for single reads, updates and deletes.
     */
    @Autowired
    private WebActivitySurplusRepository repository;
    /**
     * Count and page queries for the paged search.
     */
    @Autowired
    private WebActivitySurplusMapper mapper;
    /**
     * Rule rows, which are linked to a configuration only through their activity id.
     */
    @Autowired
    private CustomActivitySurplusRuleRepository activitySurplusRuleRepository;

    /**
     * BeanUtils copies only properties with matching names and assignable types, so the state list
     * is not copied onto the table's string state and is joined by hand below.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebActivitySurplusAddEntity entity) throws ServiceException {
        WebActivitySurplusTable table = new WebActivitySurplusTable();
        BeanUtils.copyProperties(entity, table);
        // A request state of ["1","2"] is stored as "1,2"; a null or empty list leaves the new
        // row's state as the table object holds it.
        if(entity.getState() != null && entity.getState().size() > 0){
            table.setState(String.join(",", entity.getState()));
        }
        // The main row is saved first because each rule row below needs its id.
        repository.save(table);

        List<CustomActivitySurplusRuleTable> ruleList = new ArrayList<>();
        // The rule list must not be null; an empty list saves no rule rows.
        for (CustomActivitySurplusRuleEntity ruleEntity : entity.getRulelist()) {
            CustomActivitySurplusRuleTable ruleTable = new CustomActivitySurplusRuleTable();
            BeanUtils.copyProperties(ruleEntity, ruleTable);
            ruleTable.setActivityId(table.getId());
            ruleList.add(ruleTable);
        }
        activitySurplusRuleRepository.save(ruleList);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebActivitySurplusDeleteEntitys entity) throws ServiceException {
        // Ids with no matching row are skipped; the error is raised only when the lookup returns
        // null instead of a list.
        List<WebActivitySurplusTable> tables = repository.findAllByIdIn(entity.getIds());
        if (tables == null) {
            throw ServiceException.exception("info_not_found");
        }
        repository.delete(tables);
        // Rule rows are removed per deleted configuration id inside the same transaction, so a
        // failure here also rolls back the main delete.
        for (WebActivitySurplusTable table : tables) {
            activitySurplusRuleRepository.deleteByActivityId(table.getId());
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebActivitySurplusUpdateEntity entity) throws ServiceException {
        WebActivitySurplusTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // Every matching property is copied, null values and the id included, so fields the
        // request leaves empty overwrite the stored ones.
        BeanUtils.copyProperties(entity, table);
        // Unlike add, a null or empty state list clears the stored state to null.
        if(entity.getState() != null && entity.getState().size() > 0){
            table.setState(String.join(",", entity.getState()));
        }else{
            table.setState(null);
        }
        repository.save(table);
        // Rules are replaced, not merged: all existing rule rows for this id are deleted and the
        // request's list is inserted, so the request must carry the full rule set.
        activitySurplusRuleRepository.deleteByActivityId(table.getId());
        List<CustomActivitySurplusRuleTable> ruleList = new ArrayList<>();
        for (CustomActivitySurplusRuleEntity ruleEntity : entity.getRulelist()) {
            CustomActivitySurplusRuleTable ruleTable = new CustomActivitySurplusRuleTable();
            BeanUtils.copyProperties(ruleEntity, ruleTable);
            ruleTable.setActivityId(table.getId());
            ruleList.add(ruleTable);
        }
        activitySurplusRuleRepository.save(ruleList);
    }

    @Override
    public ResultWithPagerDto<WebActivitySurplusListDto> searchPageList(WebActivitySurplusSearchEntity entity) throws ServiceException {
        // The count is taken before the page query and is passed with the request into
        // PageDto.format, so the pager is built even when nothing matches.
        Integer count = mapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        // A null or zero count skips the page query and returns the pager with no rows.
        if (count != null && count > 0) {
            List<WebActivitySurplusTable> tables = mapper.pageList(entity);
            // A positive count with no rows on the page returns the empty page.
            if (tables == null || tables.size() <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<WebActivitySurplusListDto> dtos = new ArrayList<>(tables.size());
            for (WebActivitySurplusTable table : tables) {
                WebActivitySurplusListDto dto = transformSearchListDto(table);
                dtos.add(dto);
            }
            return ResultWithPagerDto.success(pageDto, dtos);
        }
        return ResultWithPagerDto.success(pageDto);
    }
    @Override
    public WebActivitySurplusListDto searchSingle(SingleLongEntity entity)throws ServiceException{
        // A missing id raises info_not_found rather than returning an empty result.
        WebActivitySurplusTable table = repository.getFirstById(entity.getId());
        if(table == null){
            throw ServiceException.exception("info_not_found");
        }
        WebActivitySurplusListDto dto = transformSearchListDto(table);
        List<CustomActivitySurplusRuleDto> rulelist = new ArrayList<>();
        // Rule rows are read by the configuration id and copied one by one into DTOs for the
        // detail result.
        List<CustomActivitySurplusRuleTable> ruleTables = activitySurplusRuleRepository.getByActivityId(table.getId());
        for (CustomActivitySurplusRuleTable ruleTable : ruleTables) {
            CustomActivitySurplusRuleDto entityRule = new CustomActivitySurplusRuleDto();
            BeanUtils.copyProperties(ruleTable, entityRule);
            rulelist.add(entityRule);
        }
        dto.setRulelist(rulelist);

        return dto;
    }

    /**
     * Copies matching properties, then turns the stored string back into a list, so "1,2" becomes
     * ["1","2"]; a null or empty string leaves the DTO state unset. The list from Arrays.asList
     * has a fixed size.
     */
    private WebActivitySurplusListDto transformSearchListDto(WebActivitySurplusTable table) {
        WebActivitySurplusListDto dto = new WebActivitySurplusListDto();
        BeanUtils.copyProperties(table, dto);
        if(!Strings.isNullOrEmpty(table.getState())){
            dto.setState(Arrays.asList(table.getState().split(",")));
        }
        return dto;
    }



}
