/*
 * Creates, edits, deletes and reads monthly activities, each stored as one parent row plus a set
 * of rule rows linked by the parent's id. Writes run in a transaction that rolls back on any
 * exception, so the parent and its rules change together. The state list is stored on the parent
 * as one comma-joined string and is split back into a list on every read by
 * transformSearchListDto. Paged search goes through the mapper, counting first. Single reads and
 * all writes go through the repositories, and single reads also attach the rules.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebActivityMonthlyMapper;
import com.crm.activity.dao.repository.CustomActivityMonthlyRuleRepository;
import com.crm.activity.dao.repository.WebActivityMonthlyRepository;
import com.crm.activity.service.WebActivityMonthlyService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.monthly.CustomActivityMonthlyRuleDto;
import com.crm.rely.backend.core.dto.web.activity.monthly.WebActivityMonthlyListDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.monthly.CustomActivityMonthlyRuleEntity;
import com.crm.rely.backend.core.entity.web.activity.monthly.WebActivityMonthlyAddEntity;
import com.crm.rely.backend.core.entity.web.activity.monthly.WebActivityMonthlyDeleteEntitys;
import com.crm.rely.backend.core.entity.web.activity.monthly.WebActivityMonthlySearchEntity;
import com.crm.rely.backend.core.entity.web.activity.monthly.WebActivityMonthlyUpdateEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityMonthlyRuleTable;
import com.crm.rely.backend.core.pojo.table.WebActivityMonthlyTable;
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
 * @Description: 月份活动
 */
@Service
public class WebActivityMonthlyServiceImpl implements WebActivityMonthlyService {
    @Autowired
    private WebActivityMonthlyRepository repository;
    /**
     * Used only for the paged count and list queries in searchPageList.
     */
    @Autowired
    private WebActivityMonthlyMapper mapper;
    /**
     * Holds the rule rows, keyed by the parent's activity id.
     */
    @Autowired
    private CustomActivityMonthlyRuleRepository activityMonthlyRuleRepository;

    /**
     * Saves the parent first so its id can be set as the activityId of every rule. rulelist must
     * be non-null; an empty list saves the parent with no rules.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebActivityMonthlyAddEntity entity) throws ServiceException {
        // 父
        WebActivityMonthlyTable table = new WebActivityMonthlyTable();
        // Spring's copy only fills properties whose types are assignable, so the request's List
        // state is not copied onto the String column and is handled below.
        BeanUtils.copyProperties(entity, table);
        if (entity.getState() != null && entity.getState().size() > 0){
            // Example: state ["1","3"] is stored as "1,3". A null or empty list leaves the column
            // as the new table object has it.
            table.setState( String.join(",", entity.getState()));
        }
        repository.save(table);
        // 子
        List<CustomActivityMonthlyRuleTable> ruleList = new ArrayList<>();
        for (CustomActivityMonthlyRuleEntity ruleEntity : entity.getRulelist()){
            CustomActivityMonthlyRuleTable ruleTable = new CustomActivityMonthlyRuleTable();
            BeanUtils.copyProperties(ruleEntity,ruleTable);
            // Links each rule to the parent id assigned by the save above.
            ruleTable.setActivityId(table.getId());
            ruleList.add(ruleTable);
        }
        activityMonthlyRuleRepository.save(ruleList);
    }

    /**
     * Deletes the found parent rows and then each one's rules in one transaction, so an exception
     * in either step undoes both. Ids with no row are ignored, because only rows returned by the
     * lookup are deleted.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebActivityMonthlyDeleteEntitys entity) throws ServiceException {
        List<WebActivityMonthlyTable> tables = repository.findAllByIdIn(entity.getIds());
        if (tables == null) {
            throw ServiceException.exception("info_not_found");
        }
        // 父
        repository.delete(tables);
        // 子
        for (WebActivityMonthlyTable table : tables){
            activityMonthlyRuleRepository.deleteByActivityId(table.getId());
        }
    }

    /**
     * Replaces the whole record: parent fields are overwritten from the request, and all old rules
     * are deleted before the submitted ones are inserted. rulelist is therefore the full new set
     * and must be non-null.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebActivityMonthlyUpdateEntity entity) throws ServiceException {
        WebActivityMonthlyTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // 父
        BeanUtils.copyProperties(entity, table);
        if (entity.getState() != null && entity.getState().size() > 0){
            table.setState( String.join(",", entity.getState()));
        }else {
            // Cleared explicitly because the copy above never touches state; without this, an
            // empty request list would keep the old value.
            table.setState(null);
        }
        repository.save(table);
        // 子
        activityMonthlyRuleRepository.deleteByActivityId(table.getId());
        List<CustomActivityMonthlyRuleTable> ruleList = new ArrayList<>();
        for (CustomActivityMonthlyRuleEntity ruleEntity : entity.getRulelist()){
            CustomActivityMonthlyRuleTable ruleTable = new CustomActivityMonthlyRuleTable();
            BeanUtils.copyProperties(ruleEntity,ruleTable);
            ruleTable.setActivityId(table.getId());
            ruleList.add(ruleTable);
        }
        activityMonthlyRuleRepository.save(ruleList);
    }

    @Override
    public ResultWithPagerDto<WebActivityMonthlyListDto> searchPageList(WebActivityMonthlySearchEntity entity) throws ServiceException {
        // The count runs first so the pager is built even with zero rows. A positive count with an
        // empty page returns the empty page.
        Integer count = mapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        // A null count is treated like zero: no page query runs and only the pager is returned.
        if (count != null && count > 0) {
            List<WebActivityMonthlyTable> tables = mapper.pageList(entity);
            if (tables != null && tables.size() > 0) {
                List<WebActivityMonthlyListDto> dtos = new ArrayList<>(tables.size());
                for (WebActivityMonthlyTable table : tables) {
                    // Each row goes through the same conversion as searchSingle, but rules are not
                    // loaded for list rows.
                    WebActivityMonthlyListDto dto = transformSearchListDto(table);
                    dtos.add(dto);
                }
                return ResultWithPagerDto.success(pageDto, dtos);
            } else {
                return ResultWithPagerDto.success(pageDto);
            }
        }
        return ResultWithPagerDto.success(pageDto);
    }

    /**
     * Throws info_not_found when no row has the id. Otherwise it returns the parent with its state
     * split into a list, plus its rules loaded by activity id and copied into rule DTOs.
     */
    @Override
    public WebActivityMonthlyListDto searchSingle(SingleLongEntity entity) throws ServiceException {
        WebActivityMonthlyTable table = repository.getFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        WebActivityMonthlyListDto dto = transformSearchListDto(table);
        // 子
        List<CustomActivityMonthlyRuleDto> rulelist = new ArrayList<>();
        List<CustomActivityMonthlyRuleTable> ruleTables = activityMonthlyRuleRepository.getByActivityId(table.getId());
        for (CustomActivityMonthlyRuleTable ruleTable : ruleTables){
            CustomActivityMonthlyRuleDto entityRule = new CustomActivityMonthlyRuleDto();
            BeanUtils.copyProperties(ruleTable,entityRule);
            rulelist.add(entityRule);
        }
        dto.setRulelist(rulelist);
        return dto;
    }

    /**
     * Shared by both reads. It copies matching properties and splits the comma-joined state, so
     * "1,3" becomes ["1","3"]; a null or empty column leaves state unset. Arrays.asList returns a
     * fixed-size list.
     */
    private WebActivityMonthlyListDto transformSearchListDto(WebActivityMonthlyTable table) {
        WebActivityMonthlyListDto dto = new WebActivityMonthlyListDto();
        BeanUtils.copyProperties(table, dto);
        if (!Strings.isNullOrEmpty(table.getState())){
            dto.setState( Arrays.asList(table.getState().split(",")));
        }
        return dto;
    }
}
