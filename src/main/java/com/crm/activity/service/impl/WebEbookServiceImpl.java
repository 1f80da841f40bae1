/*
 * Creates, reads, pages, updates and batch-deletes ebook records, using a repository for
 * single-row lookups, saves and deletes and a mapper for counted, paged list queries. Reads copy
 * each table row into a search DTO by matching property names, and writes copy the incoming entity
 * onto a table object before saving. The add, update and delete methods each run in a transaction
 * that rolls back on any exception.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebEbookMapper;
import com.crm.activity.dao.repository.WebEbookRepository;
import com.crm.activity.service.WebEbookService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.book.WebEbookSearchDto;
import com.crm.rely.backend.core.entity.web.book.WebEbookAddEntity;
import com.crm.rely.backend.core.entity.web.book.WebEbookDeleteEntity;
import com.crm.rely.backend.core.entity.web.book.WebEbookSearchListEntity;
import com.crm.rely.backend.core.entity.web.book.WebEbookUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebEbookTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WebEbookServiceImpl implements WebEbookService {


    @Autowired
    private WebEbookRepository webEbookRepository;

    @Autowired
    private WebEbookMapper webEbookMapper;

    /**
     * Callers such as searchSingle get either a row or a ServiceException, never a null result.
     */
    @Override
    public WebEbookTable getById(Long id) throws ServiceException {

        WebEbookTable table = webEbookRepository.getFirstById(id);
        if (table == null) {
            throw new ServiceException("activity_not_exist_error");
        }
        return table;
    }

    @Override
    public BaseResultDto<WebEbookSearchDto> searchSingle(final Long id) throws ServiceException {

        final WebEbookTable table = this.getById(id);
        if (table == null) {
            throw new ServiceException("system_error");
        }
        final WebEbookSearchDto searchDto = new WebEbookSearchDto();
        // Spring's copyProperties copies every property whose name and type match on both sides;
        // DTO properties with no counterpart on the table stay unset.
        BeanUtils.copyProperties(table, searchDto);
        return BaseResultDto.success(searchDto);
    }

    @Override
    public ResultWithPagerDto<WebEbookSearchDto> pageSearchList(
        final WebEbookSearchListEntity entity) throws ServiceException {

        // The total is counted before the page query so the pager can be built even when no rows
        // are fetched.
        final Integer count = this.webEbookMapper.countList(entity);
        final PageDto pageDto = PageDto.format(entity, count);
        // A null or zero count, e.g. a filter matching nothing, skips pageList and returns only
        // the pager.
        if (count != null && count > 0) {
            final List<WebEbookTable> tables = this.webEbookMapper.pageList(entity);
            // A positive count with no rows on the page is returned as an empty page with the
            // pager.
            if (tables == null || tables.size() <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            final List<WebEbookSearchDto> searchDtos = new ArrayList<>(tables.size());
            final List<Long> ids = new ArrayList<>(tables.size());
            for (final WebEbookTable table : tables) {

                final WebEbookSearchDto searchDto = new WebEbookSearchDto();
                BeanUtils.copyProperties(table, searchDto);
                searchDtos.add(searchDto);
                ids.add(table.getId());
            }
            return ResultWithPagerDto.success(pageDto, searchDtos);
        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void add(WebEbookAddEntity entity) throws ServiceException {

        final WebEbookTable table = new WebEbookTable();
        // Matching properties are copied into a new table object, and save persists it as a new
        // row.
        BeanUtils.copyProperties(entity, table);
        this.webEbookRepository.save(table);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void update(final WebEbookUpdateEntity entity) throws ServiceException {

        // The row is loaded first so that properties absent from the update entity keep their
        // stored values.
        final WebEbookTable table = this.webEbookRepository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // copyProperties also copies null values, so a null field in the update entity overwrites
        // the stored value.
        BeanUtils.copyProperties(entity, table);
        this.webEbookRepository.save(table);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delete(final WebEbookDeleteEntity entity) throws ServiceException {

        // Ids with no matching row are simply missing from the list, so only the rows found are
        // removed, all within one transaction.
        final List<WebEbookTable> tables = this.webEbookRepository.findAllByIdIn(entity.getIds());
        if (tables == null) {
            throw ServiceException.exception("info_not_found");
        }
        this.webEbookRepository.delete(tables);
    }
}
