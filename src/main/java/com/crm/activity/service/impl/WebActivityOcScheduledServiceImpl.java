/*
 * Stores weekly schedules whose rules are kept as JSON text. Every minute it runs the schedules
 * due today by calling the activity service's country allocation once for each rule. A row is due
 * when its weekday matches today and its lastTime is either null or equal to a date derived from
 * today with a -7 day offset. After a row runs, lastTime is set to now, which keeps it out of the
 * null query and keeps it from matching that date. Add and update clear lastTime, so a new or
 * edited schedule becomes due on the next poll for its weekday. CRUD and paged search follow the
 * other services, with transform parsing the JSON back into rule DTOs.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.WebActivityOcScheduledMapper;
import com.crm.activity.dao.repository.WebActivityOcScheduledRepository;
import com.crm.activity.service.WebActivityOcScheduledService;
import com.crm.activity.service.WebActivityOcService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.oc.WebActivityOcScheduledDto;
import com.crm.rely.backend.core.dto.web.activity.oc.WebActivityOcScheduledRuleDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcClickByCountrysEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcScheduledAddEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcScheduledDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcScheduledRuleCountryEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcScheduledRuleEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcScheduledSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcScheduledUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityOcScheduledTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.DateUtil;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 活动执行(web_activity_oc_scheduled)表Service实现
 *
 */
@Service
public class WebActivityOcScheduledServiceImpl implements WebActivityOcScheduledService {
    /**
     * Days added to today's weekday before the lookup; at 0 the schedules for today run. With 1, a
     * Sunday (7) would become 8 % 7 = 1, Monday.
     */
    private static final int ADVANCE_DAY = 0; // 提前N天
    @Autowired
    private WebActivityOcScheduledRepository repository;
    @Autowired
    private WebActivityOcScheduledMapper mapper;
    /**
     * Performs the actual allocation for each rule.
     */
    @Autowired
    private WebActivityOcService webActivityOcService;

    /**
     * Polls every minute, counted from the end of the previous run. The method has no transaction.
     * lastTime is saved for each row once its rules have run, so if a call throws, rows already
     * processed keep their new lastTime, and allocation calls already made stay done.
     */
    @Scheduled(fixedDelay = 1000 * 60) // 1分钟
    public void scheduleAddWebActivityOc() throws Exception {
        // 获取今天是星期几
        Date today = new Date();
        Calendar calender = Calendar.getInstance();
        calender.setTime(today);
        // Calendar counts Sunday as 1 through Saturday as 7. Subtracting 1 and mapping 0 to 7
        // gives Monday 1 through Sunday 7.
        int weekday = calender.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekday == 0) weekday = 7;
        weekday = weekday+ADVANCE_DAY; // 预留提前N天
        // Wraps the shifted day back into 1..7: 7 % 7 is 0, which the next line turns back into 7.
        weekday = weekday%7;
        if (weekday == 0) weekday = 7;
        // 获取最后执行时间
        Date todayReduce7 = DateUtil.operationDay(today, -7);
        java.sql.Date lastDate = new java.sql.Date(DateUtil.parseDate(todayReduce7).getTime());
        // 获取数据表 查询星期和最后执行时间
        List<WebActivityOcScheduledTable> scheduledTables1 = repository.findAllByWeekdayAndLastTimeIsNull(weekday);
        // Schedules for the weekday whose lastTime equals lastDate. A row run earlier today holds
        // today's time, so it does not match.
        List<WebActivityOcScheduledTable> scheduledTables2 = repository.findAllByWeekdayAndLastTime(weekday,lastDate);

        List<WebActivityOcScheduledTable> scheduledTables = new ArrayList<>();
        if (scheduledTables1 != null && scheduledTables1.size() > 0){
            scheduledTables.addAll(scheduledTables1);
        }
        if (scheduledTables2 != null && scheduledTables2.size() > 0){
            scheduledTables.addAll(scheduledTables2);
        }
        if (scheduledTables.size() > 0){
            // 调用活动执行
            for (WebActivityOcScheduledTable table : scheduledTables){
                // Rows without rules are skipped without a save, so their lastTime is unchanged
                // and they are selected again on the next poll.
                if (Strings.isNullOrEmpty(table.getRules())) continue;
                List<WebActivityOcScheduledRuleEntity> ruleEntities = JSON.parseArray(table.getRules(), WebActivityOcScheduledRuleEntity.class);
                if (ruleEntities == null || table.getRules().isEmpty()) continue;
                // Set in memory only; it is persisted by the save after all of this row's rules
                // have run.
                table.setLastTime(today);
                ruleEntities.forEach(rule -> {
                    // return inside forEach skips just this rule, so a rule with no countries
                    // makes no call.
                    if (rule.getRuleCountrys() == null || rule.getRuleCountrys().isEmpty()) return;
                    WebActivityOcClickByCountrysEntity entity = new WebActivityOcClickByCountrysEntity();
                    List<String> countrys = new ArrayList<>(rule.getRuleCountrys().size());
                    for (WebActivityOcScheduledRuleCountryEntity ruleCountryEntity : rule.getRuleCountrys()){
                        countrys.add(ruleCountryEntity.getCountry());
                    }
                    entity.setCountrys(countrys);
                    entity.setIbNo(rule.getIbNo());
                    entity.setRuleNumber(rule.getRuleNumber());
                    // One call per rule, carrying the rule's country names, ibNo and ruleNumber.
                    webActivityOcService.clickAllocationRosterByCountrys(entity);
                });
                // 保存最后执行时间
                repository.save(table);
            }
        }
    }

    /**
     * Stores the rules as JSON text and clears lastTime, so the new schedule is found by the
     * null-lastTime query on the next poll whose weekday matches.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebActivityOcScheduledAddEntity entity) throws ServiceException {
        WebActivityOcScheduledTable table = new WebActivityOcScheduledTable();
        BeanUtils.copyProperties(entity, table);
        table.setRules( JSON.toJSONString(entity.getRules()));
        table.setLastTime(null);
        repository.save(table);
    }

    /**
     * Uses the same conversion as add. Clearing lastTime means an edited schedule runs again on
     * its weekday, even if it already ran that day.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebActivityOcScheduledUpdateEntity entity) throws ServiceException {
        WebActivityOcScheduledTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        BeanUtils.copyProperties(entity, table);
        table.setRules( JSON.toJSONString(entity.getRules()));
        table.setLastTime(null);
        repository.save(table);
    }

    /**
     * Returns quietly when none of the ids exist, instead of throwing info_not_found as update and
     * searchSingle do.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebActivityOcScheduledDeleteEntity entity) throws ServiceException {
        List<WebActivityOcScheduledTable> tables = repository.findAllByIdIn(entity.getIds());
        if (tables == null || tables.size() <= 0) {
            return;
        }
        repository.delete(tables);
    }

    @Override
    public ResultWithPagerDto<WebActivityOcScheduledDto> searchPageList(WebActivityOcScheduledSearchEntity entity) throws ServiceException {
        Integer count = mapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            // Null means the count was positive but the page came back empty, which returns the
            // empty page.
            List<WebActivityOcScheduledDto> dtos = getWebActivityOcScheduledDto(entity);
            if (dtos == null) {
                return ResultWithPagerDto.success(pageDto);
            }
            return ResultWithPagerDto.success(pageDto, dtos);
        }
        return ResultWithPagerDto.success(pageDto);
    }

    @Override
    public WebActivityOcScheduledDto searchSingle(SingleLongEntity entity) throws ServiceException {
        WebActivityOcScheduledTable table = repository.getFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        WebActivityOcScheduledDto dto = transform(table);
        return dto;
    }

    /**
     * Returns null rather than an empty list when the page has no rows; searchPageList relies on
     * this to return the pager alone.
     */
    private List<WebActivityOcScheduledDto> getWebActivityOcScheduledDto(WebActivityOcScheduledSearchEntity entity) throws ServiceException {
        List<WebActivityOcScheduledTable> tables = mapper.pageList(entity);
        if (tables != null && tables.size() > 0) {
            List<WebActivityOcScheduledDto> dtos = new ArrayList<>(tables.size());
            for (WebActivityOcScheduledTable table : tables) {
                WebActivityOcScheduledDto riskRevokeCreditRuleGroupDto = transform(table);
                dtos.add(riskRevokeCreditRuleGroupDto);
            }
            return dtos;
        }
        return null;
    }

    /**
     * Copies the matching properties, then parses the stored JSON rules back into rule DTOs.
     */
    private WebActivityOcScheduledDto transform(WebActivityOcScheduledTable table) {
        WebActivityOcScheduledDto dto = new WebActivityOcScheduledDto();
        BeanUtils.copyProperties(table, dto);
        dto.setRules( JSON.parseArray(table.getRules(),WebActivityOcScheduledRuleDto.class));
        return dto;
    }
}
