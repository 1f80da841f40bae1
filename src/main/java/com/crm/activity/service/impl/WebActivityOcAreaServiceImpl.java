/*
 * Manages area schemes whose country list is kept in one comma-joined column. Add and update join
 * the list before saving, and transformSearchListDto splits it back for every read. Writes are
 * transactional and roll back on any exception. Paged and full lists are read through the mapper,
 * while single rows and deletes go through the repository. searchPageList counts before fetching a
 * page, and getAllList fetches with the page cleared.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebActivityOcAreaMapper;
import com.crm.activity.dao.repository.WebActivityOcAreaRepository;
import com.crm.activity.service.WebActivityOcAreaService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.oc.WebActivityOcAreaListDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAreaAddEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAreaDeleteEntitys;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAreaSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAreaUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityOcAreaTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 区域设置方案(web_activity_oc_area)表Service实现
 *
 */
@Service
public class WebActivityOcAreaServiceImpl implements WebActivityOcAreaService {
    @Autowired
    private WebActivityOcAreaRepository repository;

    @Autowired
    private WebActivityOcAreaMapper mapper;

    /**
     * country must be non-null, since String.join throws on a null list. ["FR","DE"] is stored as
     * "FR,DE", and an empty list is stored as an empty string.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebActivityOcAreaAddEntity entity) throws ServiceException {
        WebActivityOcAreaTable table = new WebActivityOcAreaTable();
        BeanUtils.copyProperties(entity, table);
        table.setCountry(String.join(",",entity.getCountry()));
        repository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebActivityOcAreaDeleteEntitys entity) throws ServiceException {
        List<WebActivityOcAreaTable> tables = repository.findAllByIdIn(entity.getIds());
        if (tables == null) {
            throw ServiceException.exception("info_not_found");
        }
        // Only rows the lookup found are deleted, so unknown ids are ignored.
        repository.delete(tables);
    }

    /**
     * Overwrites matching fields from the request, nulls included, then always rewrites country,
     * so the request must carry the full country list.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebActivityOcAreaUpdateEntity entity) throws ServiceException {
        WebActivityOcAreaTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        BeanUtils.copyProperties(entity, table);
        table.setCountry(String.join(",",entity.getCountry()));
        repository.save(table);
    }

    @Override
    public ResultWithPagerDto<WebActivityOcAreaListDto> searchPageList(WebActivityOcAreaSearchEntity entity) throws ServiceException {
        // Counts first so the pager is built even with no rows. A null or zero count, or an empty
        // page, returns the pager without a list.
        Integer count = mapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            List<WebActivityOcAreaTable> tables = mapper.pageList(entity);
            if (tables != null && tables.size() > 0) {
                List<WebActivityOcAreaListDto> webActivityOcAreaListDtos = new ArrayList<>(tables.size());
                for (WebActivityOcAreaTable webActivityOcAreaTable : tables) {
                    WebActivityOcAreaListDto webActivityOcAreaListDto = transformSearchListDto(webActivityOcAreaTable);
                    webActivityOcAreaListDtos.add(webActivityOcAreaListDto);
                }
                return ResultWithPagerDto.success(pageDto, webActivityOcAreaListDtos);
            } else {
                return ResultWithPagerDto.success(pageDto);
            }
        }
        return ResultWithPagerDto.success(pageDto);
    }

    @Override
    public WebActivityOcAreaListDto searchSingle(SingleLongEntity entity) throws ServiceException {
        WebActivityOcAreaTable table = repository.getFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transformSearchListDto(table);
    }

    @Override
    public List<WebActivityOcAreaListDto> getAllList(WebActivityOcAreaSearchEntity entity) {
        // Clears the page on the caller's own entity, so the mapper's list query runs with no page
        // set. The caller sees the cleared page afterwards.
        entity.setPage(null);
        List<WebActivityOcAreaTable> tables = mapper.pageList(entity);
        List<WebActivityOcAreaListDto> dtos = new ArrayList<>(tables.size());
        for (WebActivityOcAreaTable table : tables){
            WebActivityOcAreaListDto webActivityOcAreaListDto = transformSearchListDto(table);
            dtos.add(webActivityOcAreaListDto);
        }
        return dtos;
    }

    /**
     * Splits the stored country text back into a list: "FR,DE" gives ["FR","DE"], and an empty
     * string gives one empty element. Expects country to be non-null, since split is called on it.
     */
    private WebActivityOcAreaListDto transformSearchListDto(WebActivityOcAreaTable webActivityOcAreaTable) {
        WebActivityOcAreaListDto dto = new WebActivityOcAreaListDto();
        BeanUtils.copyProperties(webActivityOcAreaTable, dto);
        dto.setCountry( Arrays.asList(webActivityOcAreaTable.getCountry().split(",")));
        return dto;
    }
}
