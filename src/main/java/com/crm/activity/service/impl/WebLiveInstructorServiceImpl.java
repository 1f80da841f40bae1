/*
 * Maintains live instructor records with add, update, batch delete, single lookup, paged search
 * and an unpaged full list. Writes copy request properties onto table objects and save them
 * through the repository inside transactions that roll back on any exception. Both list methods
 * call the mapper's pageList and convert rows to DTOs through one shared helper. The paged search
 * counts first and stops early on no matches or an empty page, while getAllList clears the
 * request's page field and skips the count.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebLiveInstructorMapper;
import com.crm.activity.dao.repository.WebLiveInstructorRepository;
import com.crm.activity.service.WebLiveInstructorService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.live.WebLiveInstructorDto;
import com.crm.rely.backend.core.entity.web.live.WebLiveInstructorAddEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInstructorDeleteEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInstructorSearchListEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInstructorUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebLiveInstructorTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 直播讲师信息服务实现
 */
@Service
public class WebLiveInstructorServiceImpl implements WebLiveInstructorService {

    /**
     * Single-row lookups, saves and batch deletes.
     */
    @Autowired
    private WebLiveInstructorRepository webLiveInstructorRepository;
    /**
     * Count and page queries shared by the paged search and the full list.
     */
    @Autowired
    private WebLiveInstructorMapper webLiveInstructorMapper;

    /**
     * 添加直播讲师
     * @param entity
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebLiveInstructorAddEntity entity) throws ServiceException {
        // A fresh table object receives only properties whose names and types match the request.
        WebLiveInstructorTable webLiveInstructorTable = new WebLiveInstructorTable();
        BeanUtils.copyProperties(entity, webLiveInstructorTable);
        webLiveInstructorRepository.save(webLiveInstructorTable);
    }

    /**
     * 修改直播讲师
     * @param entity
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebLiveInstructorUpdateEntity entity) throws ServiceException{
        // The row is loaded first so a missing id raises info_not_found before anything is
        // written.
        WebLiveInstructorTable webLiveInstructorTable = webLiveInstructorRepository.findFirstById(entity.getId());
        if(webLiveInstructorTable == null){
            throw ServiceException.exception("info_not_found");
        }
        // Every matching property is copied, nulls and the id included, so empty request fields
        // overwrite stored values.
        BeanUtils.copyProperties(entity, webLiveInstructorTable);
        webLiveInstructorRepository.save(webLiveInstructorTable);
    }

    /**
     * 删除直播讲师,删除信息支持批量操作
     * @param entity
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebLiveInstructorDeleteEntity entity) throws ServiceException{
        // Ids with no matching row are skipped; the error is raised only when the lookup returns
        // null instead of a list.
        List<WebLiveInstructorTable> webLiveInstructorTables = webLiveInstructorRepository.findAllByIdIn(entity.getIds());
        if(webLiveInstructorTables == null){
            throw ServiceException.exception("info_not_found");
        }
        webLiveInstructorRepository.delete(webLiveInstructorTables);
    }

    /**
     * 获取讲师详情
     * @param id
     * @throws ServiceException
     */
    @Override
    public BaseResultDto<WebLiveInstructorDto> searchSingle(Long id) throws ServiceException {
        // A missing record raises system_error through the constructor, unlike update and delete,
        // which use the info_not_found factory.
        WebLiveInstructorTable webLiveInstructorTable = webLiveInstructorRepository.getFirstById(id);
        if(webLiveInstructorTable == null){
            throw new ServiceException("system_error");
        }
        WebLiveInstructorDto webLiveInstructorDto = new WebLiveInstructorDto();
        BeanUtils.copyProperties(webLiveInstructorTable,webLiveInstructorDto);
        return BaseResultDto.success(webLiveInstructorDto);
    }

    /**
     * 根据条件分页获取讲师列表
     * @param entity
     * @throws ServiceException
     */
    @Override
    public ResultWithPagerDto<WebLiveInstructorDto> pageSearchList(WebLiveInstructorSearchListEntity entity) throws ServiceException{
        // The count is taken before the page query and is passed with the request into
        // PageDto.format, so the pager exists even for zero matches.
        Integer count = webLiveInstructorMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);

        // A null or zero count returns the pager without running the page query.
        if(count == null || count <= 0){
            return ResultWithPagerDto.success(pageDto);
        }

        List<WebLiveInstructorTable> webLiveInstructorTables = webLiveInstructorMapper.pageList(entity);
        // A positive count with an empty page returns the empty page.
        if(webLiveInstructorTables == null || webLiveInstructorTables.size() <= 0){
            return ResultWithPagerDto.success(pageDto);
        }

        // Rows become DTOs through the shared helper only when the page is non-empty.
        return ResultWithPagerDto.success(pageDto, transformSearchListDto(webLiveInstructorTables));
    }

    /**
     * Reuses the paged query for a full list, with no count and no pager in the result.
     */
    @Override
    public List<WebLiveInstructorDto> getAllList(WebLiveInstructorSearchListEntity entity) throws ServiceException{
        // The caller's request object is changed here, and its page field stays null after the
        // call returns.
        entity.setPage(null);
        // Unlike the paged search, this result goes to the helper without a null or empty check.
        List<WebLiveInstructorTable> webLiveInstructorTables = webLiveInstructorMapper.pageList(entity);
        return transformSearchListDto(webLiveInstructorTables);
    }

    /**
     * The output list is sized to the input, so the input must not be null; an empty input gives
     * an empty list, and each row is copied by matching property names and types.
     */
    private List<WebLiveInstructorDto> transformSearchListDto(List<WebLiveInstructorTable> tables) {
        List<WebLiveInstructorDto> webLiveInstructorDtos = new ArrayList<>(tables.size());
        for(WebLiveInstructorTable webLiveInstructorTable : tables){
            WebLiveInstructorDto dto = new WebLiveInstructorDto();
            BeanUtils.copyProperties(webLiveInstructorTable, dto);
            webLiveInstructorDtos.add(dto);
        }
        return webLiveInstructorDtos;
    }
}
