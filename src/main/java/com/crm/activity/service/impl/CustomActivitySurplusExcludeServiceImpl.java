/*
 * Maintains rows of a single table through add, batch delete, update, paged search and single
 * lookup. Writes and id lookups go through the repository, while paged search counts and lists
 * through the mapper. Every path converts between request entities, table rows and DTOs by copying
 * same-named properties with Spring BeanUtils. Each write method runs in its own transaction.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomActivitySurplusExcludeMapper;
import com.crm.activity.dao.repository.CustomActivitySurplusExcludeRepository;
import com.crm.activity.service.CustomActivitySurplusExcludeService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.surplus.CustomActivitySurplusExcludeDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusExcludeAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusExcludeDeleteEntitys;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusExcludeSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusExcludeUpdateEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivitySurplusExcludeTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomActivitySurplusExcludeServiceImpl implements CustomActivitySurplusExcludeService {

    /**
     * The repository handles saves, deletes and id lookups; the mapper below is used only by
     * searchPageList for counting and paging.
     */
    @Autowired
    private CustomActivitySurplusExcludeRepository repository;

    @Autowired
    private CustomActivitySurplusExcludeMapper mapper;

    /**
     * rollbackFor = Exception.class makes checked exceptions, such as ServiceException, roll the
     * transaction back too, not only unchecked ones.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(CustomActivitySurplusExcludeAddEntity entity) throws ServiceException {
        CustomActivitySurplusExcludeTable table = new CustomActivitySurplusExcludeTable();
        // Only properties present on both request and row are copied into the fresh row before it
        // is saved.
        BeanUtils.copyProperties(entity, table);
        repository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(CustomActivitySurplusExcludeDeleteEntitys entity) throws ServiceException {
        // Loads every row whose id is in the requested list, then deletes them in one call, so ids
        // that match nothing are just left out.
        List<CustomActivitySurplusExcludeTable> tables = repository.findAllByIdIn(entity.getIds());
        if (tables == null) {
            throw ServiceException.exception("info_not_found");
        }
        repository.delete(tables);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(CustomActivitySurplusExcludeUpdateEntity entity) throws ServiceException {
        // Unknown ids are rejected with info_not_found before any copy happens.
        CustomActivitySurplusExcludeTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }

        // copyProperties copies every matching property, nulls included, so a field left null in
        // the request overwrites the stored value.
        BeanUtils.copyProperties(entity,table);
        repository.save(table);
    }

    @Override
    public ResultWithPagerDto<CustomActivitySurplusExcludeDto> searchPageList(CustomActivitySurplusExcludeSearchEntity entity) throws ServiceException {
        // Counts first so the page query is skipped when nothing matches; a null or zero count
        // returns the pager alone, built from the search entity and that count.
        Integer count = mapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            List<CustomActivitySurplusExcludeTable> tables = mapper.pageList(entity);
            if (tables != null && tables.size() > 0) {
                // Sized to the page so each row maps to exactly one DTO, in query order.
                List<CustomActivitySurplusExcludeDto> dtos = new ArrayList<>(tables.size());
                for (CustomActivitySurplusExcludeTable table : tables) {
                    CustomActivitySurplusExcludeDto dto = transformSearchListDto(table);
                    dtos.add(dto);
                }
                return ResultWithPagerDto.success(pageDto, dtos);
            } else {
                // A page query that returns nothing after a positive count gives an empty page.
                return ResultWithPagerDto.success(pageDto);
            }
        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }

    @Override
    public CustomActivitySurplusExcludeDto searchSingle(SingleLongEntity entity) throws ServiceException {
        // An unknown id raises info_not_found rather than returning null.
        CustomActivitySurplusExcludeTable table = repository.getFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        CustomActivitySurplusExcludeDto dto = transformSearchListDto(table);
        return dto;
    }

    /**
     * Shared by paged and single search so both return the same DTO shape; properties the row and
     * DTO do not share are left unset.
     */
    private CustomActivitySurplusExcludeDto transformSearchListDto(CustomActivitySurplusExcludeTable table) {
        CustomActivitySurplusExcludeDto dto = new CustomActivitySurplusExcludeDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }
}
