/*
 * Manages dollar activities and their rule rows, which live in a separate table linked by
 * activityId. Add and update save the activity first and then write its rules. Update replaces the
 * rules by deleting all of the activity's rules before inserting the submitted ones, and delete
 * removes each activity's rules after the activities themselves. The state list is stored as a
 * comma-joined string and split back on read, while rules are copied field by field with no list
 * conversion. Only the single lookup attaches rules.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebActivityDollarMapper;
import com.crm.activity.dao.repository.WebActivityDollarRepository;
import com.crm.activity.dao.repository.WebActivityDollarRuleRepository;
import com.crm.activity.service.WebActivityDollarService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.dollar.WebActivityDollarListDto;
import com.crm.rely.backend.core.dto.web.activity.dollar.WebActivityDollarRuleDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.dollar.WebActivityDollarAddEntity;
import com.crm.rely.backend.core.entity.web.activity.dollar.WebActivityDollarDeleteEntitys;
import com.crm.rely.backend.core.entity.web.activity.dollar.WebActivityDollarRuleEntity;
import com.crm.rely.backend.core.entity.web.activity.dollar.WebActivityDollarSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.dollar.WebActivityDollarUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityDollarRuleTable;
import com.crm.rely.backend.core.pojo.table.WebActivityDollarTable;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WebActivityDollarServiceImpl implements WebActivityDollarService {


    @Autowired
    private WebActivityDollarRepository repository;

    @Autowired
    private WebActivityDollarMapper mapper;

    /**
     * Rule rows, each linked to its activity through activityId.
     */
    @Autowired
    private WebActivityDollarRuleRepository webActivityDollarRuleRepository;


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebActivityDollarAddEntity entity) throws ServiceException {
        WebActivityDollarTable table = new WebActivityDollarTable();
        BeanUtils.copyProperties(entity, table);
        // state is a list in the request but a comma-joined string in the row, so it is set here:
        // ["x","y"] becomes "x,y", and an empty list leaves it unset.
        if (entity.getState() != null && entity.getState().size() > 0) {
            table.setState(String.join(",", entity.getState()));
        }
        // The activity is saved before its rules so table.getId() can link each rule to it.
        repository.save(table);
        List<WebActivityDollarRuleTable> ruleList = new ArrayList<>();
        // Each submitted rule becomes one row carrying the parent's id, and all of them are
        // written in one batch save in the same transaction.
        for (WebActivityDollarRuleEntity ruleEntity : entity.getRulelist()) {
            WebActivityDollarRuleTable ruleTable = new WebActivityDollarRuleTable();
            BeanUtils.copyProperties(ruleEntity, ruleTable);
            ruleTable.setActivityId(table.getId());
            ruleList.add(ruleTable);
        }
        webActivityDollarRuleRepository.save(ruleList);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebActivityDollarDeleteEntitys entity) throws ServiceException {
        // Activities are loaded first so their ids can drive the rule deletions that follow; the
        // shared transaction rolls both back on any exception.
        List<WebActivityDollarTable> tables = repository.findAllByIdIn(entity.getIds());
        if (tables == null) {
            throw ServiceException.exception("info_not_found");
        }
        repository.delete(tables);
        for (WebActivityDollarTable table : tables) {
            webActivityDollarRuleRepository.deleteByActivityId(table.getId());
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebActivityDollarUpdateEntity entity) throws ServiceException {
        WebActivityDollarTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }

        // copyProperties overwrites matching fields with the request's values, nulls included.
        BeanUtils.copyProperties(entity, table);
        if (entity.getState() != null && entity.getState().size() > 0) {
            table.setState(String.join(",", entity.getState()));
        } else {
            table.setState(null);
        }
        repository.save(table);
        // All existing rules are removed before the submitted ones are inserted, so the stored
        // rule set ends up as exactly the request's rulelist.
        webActivityDollarRuleRepository.deleteByActivityId(table.getId());
        List<WebActivityDollarRuleTable> ruleList = new ArrayList<>();
        for (WebActivityDollarRuleEntity ruleEntity : entity.getRulelist()) {
            WebActivityDollarRuleTable ruleTable = new WebActivityDollarRuleTable();
            BeanUtils.copyProperties(ruleEntity, ruleTable);
            ruleTable.setActivityId(table.getId());
            ruleList.add(ruleTable);
        }
        webActivityDollarRuleRepository.save(ruleList);
    }

    @Override
    public ResultWithPagerDto<WebActivityDollarListDto> searchPageList(WebActivityDollarSearchEntity entity) throws ServiceException {
        // A null count is treated like zero. A positive count with an empty page returns the
        // empty page.
        Integer count = mapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            List<WebActivityDollarTable> tables = mapper.pageList(entity);
            if (tables != null && tables.size() > 0) {
                // Rows convert through transformSearchListDto; rules are attached only by
                // searchSingle.
                List<WebActivityDollarListDto> dtos = new ArrayList<>(tables.size());
                for (WebActivityDollarTable table : tables) {
                    WebActivityDollarListDto dto = transformSearchListDto(table);
                    dtos.add(dto);
                }
                return ResultWithPagerDto.success(pageDto, dtos);
            } else {
                return ResultWithPagerDto.success(pageDto);
            }
        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }

    @Override
    public WebActivityDollarListDto searchSingle(SingleLongEntity entity) throws ServiceException {
        // An unknown id raises info_not_found before any rule lookup.
        WebActivityDollarTable table = repository.getFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        WebActivityDollarListDto dto = transformSearchListDto(table);
        List<WebActivityDollarRuleDto> rulelist = new ArrayList<>();
        // Rules are copied as-is into DTOs, in the order the repository returns them.
        List<WebActivityDollarRuleTable> ruleTables = webActivityDollarRuleRepository.getByActivityId(table.getId());
        for (WebActivityDollarRuleTable ruleTable : ruleTables) {
            WebActivityDollarRuleDto entityRule = new WebActivityDollarRuleDto();
            BeanUtils.copyProperties(ruleTable, entityRule);
            rulelist.add(entityRule);
        }
        dto.setRulelist(rulelist);
        return dto;
    }

    private WebActivityDollarListDto transformSearchListDto(WebActivityDollarTable table) {
        WebActivityDollarListDto dto = new WebActivityDollarListDto();
        BeanUtils.copyProperties(table, dto);
        // Reverses the join: "x,y" becomes the fixed-size list ["x","y"], and a null or empty
        // column leaves state unset here.
        if (!Strings.isNullOrEmpty(table.getState())) {
            dto.setState(Arrays.asList(table.getState().split(",")));
        }
        return dto;
    }
}
