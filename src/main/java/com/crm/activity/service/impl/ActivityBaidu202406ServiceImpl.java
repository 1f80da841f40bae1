/*
 * Stores sign-up forms for one activity and reads them back as DTOs. saveForm rejects an email
 * that already has a row, then copies the form onto a table object and saves it. searchPageList
 * and searchList both run the mapper's search query and turn each row into a DTO through
 * convertTableToDto. Only searchPageList counts the matches first, and it may return before
 * fetching any rows.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.ActivityBaidu202406Mapper;
import com.crm.activity.dao.repository.ActivityBaidu202406Repository;
import com.crm.activity.service.ActivityBaidu202406Service;
import com.crm.rely.backend.core.dto.activity.baidu.ActivityBaidu202406Dto;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.entity.activity.baidu.ActivityBaidu202406AddEntity;
import com.crm.rely.backend.core.entity.activity.baidu.ActivityBaidu202406ListSearchEntity;
import com.crm.rely.backend.core.pojo.table.ActivityBaidu202406Table;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.FormatPage;

import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class ActivityBaidu202406ServiceImpl implements ActivityBaidu202406Service {

    @Autowired
    private ActivityBaidu202406Mapper mapper;
    @Autowired
    private ActivityBaidu202406Repository repository;

    /**
     * The transaction rolls back on any Exception, so the ServiceException thrown for a duplicate
     * email leaves nothing written.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void saveForm(ActivityBaidu202406AddEntity addEntity) throws ServiceException {
        Integer emailCount = mapper.countByEmail(addEntity.getEmail());
        // A null count is treated as no match; one or more existing rows with this email rejects
        // the form.
        if(null != emailCount && emailCount >= 1) {
            throw ServiceException.exception("Email exists");
        }
        ActivityBaidu202406Table table = new ActivityBaidu202406Table();
        // copyProperties copies only same-named readable and writable properties, so table fields
        // with no counterpart keep their defaults.
        BeanUtils.copyProperties(addEntity, table);
        repository.save(table);
    }

    @Override
    public BaseResultWithPagerDto<List<ActivityBaidu202406Dto>> searchPageList(ActivityBaidu202406ListSearchEntity searchEntity) throws ServiceException {
        // When the request has no page, page stays null, the count query is skipped and every
        // matching row is listed.
        PageDto page = null;
        if(null != searchEntity.getPage()) {
            Integer count = mapper.countBySearch(searchEntity);
            page = FormatPage.format(searchEntity.getPage(), count);
            // With a null or zero count, the result carries only the page info and no list, and
            // listBySearch is never called.
            if(null == count || count == 0) {
                return new BaseResultWithPagerDto<>(200, "search_success", page);
            }
        }

        List<ActivityBaidu202406Table> tables = mapper.listBySearch(searchEntity);
        List<ActivityBaidu202406Dto> dtos = Lists.newArrayList();
        for (ActivityBaidu202406Table table : tables) {
            dtos.add(convertTableToDto(table));
        }
        return new BaseResultWithPagerDto<>(200, "search_success", page, dtos);
    }

    /**
     * Never returns null: an empty list comes back when the mapper returns null or no rows.
     */
    @Override
    public List<ActivityBaidu202406Dto> searchList(ActivityBaidu202406ListSearchEntity searchEntity) throws ServiceException {
        List<ActivityBaidu202406Table> tables = mapper.listBySearch(searchEntity);
        List<ActivityBaidu202406Dto> dtos = Lists.newArrayList();
        if(null != tables && tables.size() > 0) {
            for (ActivityBaidu202406Table table : tables) {
                dtos.add(convertTableToDto(table));
            }
            return dtos;
        }
        return dtos;
    }

    private ActivityBaidu202406Dto convertTableToDto(ActivityBaidu202406Table table) throws ServiceException {
        ActivityBaidu202406Dto dto = new ActivityBaidu202406Dto();
        BeanUtils.copyProperties(table, dto);
        // The area code is prefixed with a plus sign and a space when present. For example,
        // areaCode "971" and number "501234567" give "+971 501234567", while an empty area code
        // gives "501234567".
        dto.setNumber(String.format("%s%s", StringUtils.isEmpty(table.getAreaCode()) ? "" : "+" + table.getAreaCode() + " ", table.getNumber()));
        return dto;
    }
}
