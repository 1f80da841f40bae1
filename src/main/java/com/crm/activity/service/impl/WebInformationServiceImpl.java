/*
 * Handles create, read, update and delete of web information records, keeping each record's tags
 * in step through WebInformationTagService and storing uploaded files through the inherited
 * saveFile. Single reads load the row by id and attach its tags with one extra query. Paged reads
 * count first, fetch the page, then attach tags for every row on the page with one batch query
 * matched in memory by setTags. The write methods run in one transaction each, so a failure while
 * saving or deleting tags also undoes the change to the information row.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebInformationMapper;
import com.crm.activity.dao.repository.WebInformationRepository;
import com.crm.activity.service.WebInformationService;
import com.crm.activity.service.WebInformationTagService;
import com.crm.activity.service.impl.base.BaseUploadServiceImpl;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.information.WebInformationSearchDto;
import com.crm.rely.backend.core.dto.web.information.tag.WebInformationTagDto;
import com.crm.rely.backend.core.entity.web.information.WebInformationAddEntity;
import com.crm.rely.backend.core.entity.web.information.WebInformationDeleteEntity;
import com.crm.rely.backend.core.entity.web.information.WebInformationSearchListEntity;
import com.crm.rely.backend.core.entity.web.information.WebInformationUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebInformationTable;
import com.crm.rely.backend.core.pojo.table.WebInformationTagTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * Extends BaseUploadServiceImpl only for the saveFile helper that uploadFile calls.
 */
@Service
public class WebInformationServiceImpl extends BaseUploadServiceImpl implements WebInformationService {

    @Autowired
    private WebInformationRepository webInformationRepository;

    @Autowired
    private WebInformationTagService webInformationTagService;

    @Autowired
    private WebInformationMapper webInformationMapper;

    @Override
    public WebInformationTable getById(Long id) throws ServiceException {
        WebInformationTable webInformationTable = webInformationRepository.getFirstById(id);
        // A missing row raises activity_not_exist_error, so callers of getById never receive null.
        if (webInformationTable == null) {
            throw new ServiceException("activity_not_exist_error");
        }
        return webInformationTable;
    }

    @Override
    public BaseResultDto<WebInformationSearchDto> searchSingle(Long id) throws ServiceException {
        WebInformationTable webInformationTable = getById(id);
        if (webInformationTable == null) {
            throw new ServiceException("system_error");
        }
        // Same-named properties are copied from the row; tags come from a second query and stay
        // null when the record has none, because getByInformationId returns null rather than an
        // empty list.
        WebInformationSearchDto webInformationSearchDto = new WebInformationSearchDto();
        BeanUtils.copyProperties(webInformationTable, webInformationSearchDto);
        // 标签
        List<WebInformationTagDto> tags = webInformationTagService.getByInformationId(id);
        webInformationSearchDto.setTags(tags);
        return BaseResultDto.success(webInformationSearchDto);
    }

    @Override
    public ResultWithPagerDto<WebInformationSearchDto> pageSearchList(WebInformationSearchListEntity entity) throws ServiceException {
        // 分页
        Integer count = webInformationMapper.countList(entity);
        // The pager is built from the request and the total count before any rows are read, so it
        // is returned even when the page itself is empty.
        PageDto pageDto = PageDto.format(entity, count);
        // A null or zero count skips the page query entirely.
        if (count != null && count > 0) {
            // A positive count with no rows on this page returns the empty page.
            List<WebInformationTable> webInformationTables = webInformationMapper.pageList(entity);
            if (webInformationTables != null && webInformationTables.size() > 0) {
                List<WebInformationSearchDto> webInformationSearchDtos = new ArrayList<>(webInformationTables.size());
                // Ids are collected in the same order as the DTOs so setTags can fetch every tag
                // on the page in one query instead of one query per row.
                List<Long> ids = new ArrayList<>(webInformationTables.size());
                for (WebInformationTable webInformationTable : webInformationTables) {
                    WebInformationSearchDto webInformationSearchDto = new WebInformationSearchDto();
                    BeanUtils.copyProperties(webInformationTable, webInformationSearchDto);
                    webInformationSearchDtos.add(webInformationSearchDto);
                    ids.add(webInformationTable.getId());
                }
                setTags(webInformationSearchDtos, ids);
                return ResultWithPagerDto.success(pageDto, webInformationSearchDtos);
            } else {
                return ResultWithPagerDto.success(pageDto);
            }
        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }

    /**
     * rollbackFor Exception makes checked exceptions such as ServiceException roll back too, so a
     * failing tag save also removes the new information row.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void add(WebInformationAddEntity entity) throws ServiceException {
        // 添加信息
        WebInformationTable webInformationTable = new WebInformationTable();
        BeanUtils.copyProperties(entity, webInformationTable);
        // The row must be saved before the tags, because the tags are keyed by the id read from
        // webInformationTable after this save.
        webInformationRepository.save(webInformationTable);

        // 添加标签
        webInformationTagService.save(entity.getTags(), webInformationTable.getId());
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void update(WebInformationUpdateEntity entity) throws ServiceException {
        // 修改信息
        WebInformationTable webInformationTable = webInformationRepository.findFirstById(entity.getId());
        if (webInformationTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        // BeanUtils copies every same-named property, null values included, so a field left null
        // in the update entity overwrites the stored value.
        BeanUtils.copyProperties(entity, webInformationTable);
        webInformationRepository.save(webInformationTable);

        // 修改标签
        webInformationTagService.save(entity.getTags(), webInformationTable.getId());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebInformationDeleteEntity entity) throws ServiceException {
        // 删除信息
        List<WebInformationTable> webInformationRepositoryAllByIdIn = webInformationRepository.findAllByIdIn(entity.getIds());
        if (webInformationRepositoryAllByIdIn == null) {
            throw ServiceException.exception("info_not_found");
        }
        // The rows found are deleted first, then tags for every requested id are deleted,
        // including ids that matched no information row.
        webInformationRepository.delete(webInformationRepositoryAllByIdIn);
        // 删除标签
        webInformationTagService.delete(entity.getIds());
    }

    @Override
    public String uploadFile(MultipartFile file) throws Exception {
        // Files for this module are saved under the /web/information subpath, and the path
        // returned is whatever saveFile reports.
        String middlePath = "/web/information";
        String path = saveFile(middlePath, file);
        return path;
    }

    /**
     * Attaches tags to each DTO by matching informationId in memory. Each matched tag row is
     * removed from the fetched list, so later DTOs scan fewer rows. Example: tags [A(info 5),
     * B(info 7), C(info 5)] with DTO ids 5 then 7: for 5, A matches at i=0 and is removed, B at
     * i=0 does not match so i becomes 1, C matches and is removed, leaving [B]; for 7, B matches
     * and the list is empty.
     */
    private void setTags(List<WebInformationSearchDto> webInformationSearchDtos, List<Long> informationIds) throws ServiceException {
        if (webInformationSearchDtos == null || webInformationSearchDtos.size() <= 0 || informationIds == null || informationIds.size() <= 0) {
            return;
        }
        List<WebInformationTagTable> webInformationTagServiceByInformationIdIn = webInformationTagService.getByInformationIdIn(informationIds);
        if (webInformationTagServiceByInformationIdIn == null || webInformationTagServiceByInformationIdIn.size() <= 0) {
            return;
        }
        for (WebInformationSearchDto webInformationSearchDto : webInformationSearchDtos) {
            // size mirrors the list length as rows are removed; i only advances on a miss, because
            // removing the row at i shifts the next row into that index.
            int size = webInformationTagServiceByInformationIdIn.size();
            List<WebInformationTagDto> tags = new ArrayList<>();
            for (int i = 0; i < size; ) {
                WebInformationTagTable webInformationTagTable = webInformationTagServiceByInformationIdIn.get(i);
                if (webInformationSearchDto.getId() != null && webInformationSearchDto.getId().equals(webInformationTagTable.getInformationId())) {
                    WebInformationTagDto webInformationTagDto = new WebInformationTagDto();
                    webInformationTagDto.setId(webInformationTagTable.getId());
                    webInformationTagDto.setTag(webInformationTagTable.getTag());
                    tags.add(webInformationTagDto);
                    size--;
                    // This removes from the list returned by getByInformationIdIn, which is the
                    // repository result itself, so that list is changed in place.
                    webInformationTagServiceByInformationIdIn.remove(webInformationTagTable);
                } else {
                    i++;
                }
            }
            // A DTO with no matching tags keeps whatever tags value it already had instead of
            // getting an empty list.
            if (tags != null && tags.size() > 0) {
                webInformationSearchDto.setTags(tags);
            }
        }
    }

}
