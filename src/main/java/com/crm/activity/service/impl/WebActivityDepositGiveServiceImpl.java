/*
 * Manages deposit-give activities together with their rules, which are stored in a separate table
 * and linked by activityId. Add and update save the activity row first and then write its rules;
 * update and delete remove an activity's rules by that key. List-valued request fields, loginType
 * and each rule's country, are stored as comma-joined strings and split back into lists when read.
 * Paged search returns activities without rules, and only the single lookup attaches them.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebActivityDepositGiveMapper;
import com.crm.activity.dao.repository.WebActivityDepositGiveRepository;
import com.crm.activity.dao.repository.WebActivityDepositRuleRepository;
import com.crm.activity.service.WebActivityDepositGiveService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.deposit.WebActivityDepositGiveListDto;
import com.crm.rely.backend.core.dto.web.activity.deposit.WebActivityDepositGiveRuleDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.deposit.WebActivityDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.web.activity.deposit.WebActivityDepositGiveDeleteEntitys;
import com.crm.rely.backend.core.entity.web.activity.deposit.WebActivityDepositGiveRuleEntity;
import com.crm.rely.backend.core.entity.web.activity.deposit.WebActivityDepositGiveSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.deposit.WebActivityDepositGiveUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityDepositGiveTable;
import com.crm.rely.backend.core.pojo.table.WebActivityDepositRuleTable;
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
public class WebActivityDepositGiveServiceImpl implements WebActivityDepositGiveService {

    @Autowired
    private WebActivityDepositGiveRepository repository;

    @Autowired
    private WebActivityDepositGiveMapper mapper;

    /**
     * Rule rows, each tied to its parent activity through activityId.
     */
    @Autowired
    private WebActivityDepositRuleRepository activityDepositRuleRepository;



    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebActivityDepositGiveAddEntity entity) throws ServiceException {
        WebActivityDepositGiveTable table = new WebActivityDepositGiveTable();
        BeanUtils.copyProperties(entity, table);
        // loginType is a list in the request but a comma-joined string in the row, so it is set
        // explicitly: ["x","y"] becomes "x,y", and a null or empty list leaves the column unset.
        if (entity.getLoginType() != null && entity.getLoginType().size() > 0) {
            table.setLoginType(String.join(",", entity.getLoginType()));
        }
        // The activity is saved before its rules are built because each rule takes its activityId
        // from table.getId().
        repository.save(table);

        if (entity.getRulelist() != null && entity.getRulelist().size() > 0) {
            List<WebActivityDepositRuleTable> ruleTables = new ArrayList<>();
            for (WebActivityDepositGiveRuleEntity ruleEntity : entity.getRulelist()) {
                WebActivityDepositRuleTable rule = new WebActivityDepositRuleTable();
                // Each rule copies its shared fields, then gets the parent link and its country
                // list joined the same way, e.g. ["x","y"] to "x,y".
                BeanUtils.copyProperties(ruleEntity, rule);
                rule.setActivityId(table.getId());
                rule.setCountry(String.join(",", ruleEntity.getCountry()));
                ruleTables.add(rule);
            }
            // All rules go in one batch save inside the same transaction as the activity.
            activityDepositRuleRepository.save(ruleTables);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebActivityDepositGiveDeleteEntitys entity) throws ServiceException {
        // Activities are loaded first because their ids are needed afterwards to delete each one's
        // rules; both deletions share one transaction, so an exception undoes both.
        List<WebActivityDepositGiveTable> tables = repository.findAllByIdIn(entity.getIds());
        if (tables == null) {
            throw ServiceException.exception("info_not_found");
        }
        repository.delete(tables);
        for (WebActivityDepositGiveTable table : tables) {
            activityDepositRuleRepository.deleteByActivityId(table.getId());
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebActivityDepositGiveUpdateEntity entity) throws ServiceException {
        WebActivityDepositGiveTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }

        // copyProperties overwrites every matching field, nulls included, so fields left null in
        // the request become null on the row.
        BeanUtils.copyProperties(entity, table);
        if (entity.getLoginType() != null && entity.getLoginType().size() > 0) {
            table.setLoginType(String.join(",", entity.getLoginType()));
        } else {
            table.setLoginType(null);
        }
        repository.save(table);

        // Rules are replaced wholesale: every existing rule of the activity is deleted before the
        // submitted list is inserted, so a null or empty rulelist leaves the activity with no
        // rules.
        activityDepositRuleRepository.deleteByActivityId(table.getId());

        if (entity.getRulelist() != null && entity.getRulelist().size() > 0) {
            List<WebActivityDepositRuleTable> ruleTables = new ArrayList<>();
            for (WebActivityDepositGiveRuleEntity ruleEntity : entity.getRulelist()) {
                WebActivityDepositRuleTable rule = new WebActivityDepositRuleTable();
                BeanUtils.copyProperties(ruleEntity, rule);
                rule.setActivityId(table.getId());
                rule.setCountry(String.join(",", ruleEntity.getCountry()));
                ruleTables.add(rule);
            }
            activityDepositRuleRepository.save(ruleTables);
        }
    }

    @Override
    public ResultWithPagerDto<WebActivityDepositGiveListDto> searchPageList(WebActivityDepositGiveSearchEntity entity) throws ServiceException {
        // A null count is treated like zero. A positive count with an empty page returns the
        // empty page.
        Integer count = mapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            List<WebActivityDepositGiveTable> tables = mapper.pageList(entity);
            if (tables != null && tables.size() > 0) {
                // Each row converts through transformSearchListDto; rules are not loaded here,
                // only in searchSingle.
                List<WebActivityDepositGiveListDto> dtos = new ArrayList<>(tables.size());
                for (WebActivityDepositGiveTable table : tables) {
                    WebActivityDepositGiveListDto dto = transformSearchListDto(table);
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
    public WebActivityDepositGiveListDto searchSingle(SingleLongEntity entity) throws ServiceException {
        WebActivityDepositGiveTable table = repository.getFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        WebActivityDepositGiveListDto dto = transformSearchListDto(table);
        List<WebActivityDepositGiveRuleDto> ruleDtos = new ArrayList<>();

        // Rules are fetched by the parent id and converted one by one, so rulelist follows the
        // order the repository returns.
        List<WebActivityDepositRuleTable> ruleTables = activityDepositRuleRepository.findByActivityId(table.getId());

        for (WebActivityDepositRuleTable ruleTable : ruleTables) {
            WebActivityDepositGiveRuleDto ruleDto = transformRuleDto(ruleTable);
            ruleDtos.add(ruleDto);
        }

        dto.setRulelist(ruleDtos);
        return dto;
    }

    private WebActivityDepositGiveListDto transformSearchListDto(WebActivityDepositGiveTable table) {
        WebActivityDepositGiveListDto dto = new WebActivityDepositGiveListDto();
        BeanUtils.copyProperties(table, dto);

        // Reverses the join done in add and update: "x,y" becomes ["x","y"] through Arrays.asList,
        // a fixed-size list; a null or empty column leaves loginType unset here.
        if (!Strings.isNullOrEmpty(table.getLoginType())) {
            dto.setLoginType(Arrays.asList(table.getLoginType().split(",")));
        }
        return dto;
    }

    private WebActivityDepositGiveRuleDto transformRuleDto(WebActivityDepositRuleTable ruleTable) {
        WebActivityDepositGiveRuleDto dto = new WebActivityDepositGiveRuleDto();
        BeanUtils.copyProperties(ruleTable, dto);

        // The same reversal for a rule's country column.
        if (!Strings.isNullOrEmpty(ruleTable.getCountry())) {
            dto.setCountry(Arrays.asList(ruleTable.getCountry().split(",")));
        }
        return dto;
    }
}
