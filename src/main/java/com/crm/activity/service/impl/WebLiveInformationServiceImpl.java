/*
 * Manages live information records with add, update, batch delete, single lookup, paged search and
 * file upload. Writes copy the request's properties onto table objects and save them through the
 * repository inside transactions that roll back on any exception. Single reads go through the
 * repository, while the paged search takes its count and its page rows from the mapper. Uploads
 * hand the file to the inherited saveFile under a fixed middle path and return the path it gives
 * back.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebLiveInformationMapper;
import com.crm.activity.dao.repository.WebLiveInformationRepository;
import com.crm.activity.service.WebLiveInformationService;
import com.crm.activity.service.impl.base.BaseUploadServiceImpl;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.live.WebLiveInformationDto;
import com.crm.rely.backend.core.entity.web.live.WebLiveInformationAddEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInformationDeleteEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInformationSearchListEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInformationUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebLiveInformationTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

/**
 * 前台消息信息服务实现类
 */
@Service
public class WebLiveInformationServiceImpl extends BaseUploadServiceImpl implements WebLiveInformationService {

    /**
     * Single-row lookups, saves and batch deletes.
     */
    @Autowired
    private WebLiveInformationRepository webLiveInformationRepository;
    /**
     * Count and page queries; its pageList returns DTOs directly, so no conversion step is needed.
     */
    @Autowired
    private WebLiveInformationMapper webLiveInformationMapper;

    /**
     * 添加消息通知
     *
     * @param entity
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebLiveInformationAddEntity entity) throws ServiceException {
        // A fresh table object receives only properties whose names and types match the request.
        WebLiveInformationTable webLiveInformationTable = new WebLiveInformationTable();
        BeanUtils.copyProperties(entity, webLiveInformationTable);
        webLiveInformationRepository.save(webLiveInformationTable);
    }

    /**
     * 修改消息通知
     *
     * @param entity
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebLiveInformationUpdateEntity entity) throws ServiceException {
        // The row is loaded first so a missing id raises info_not_found before anything is
        // written.
        WebLiveInformationTable webLiveInformationTable = webLiveInformationRepository.findFirstById(entity.getId());
        if (webLiveInformationTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        // Every matching property is copied, nulls and the id included, so the request must carry
        // all fields it wants kept.
        BeanUtils.copyProperties(entity, webLiveInformationTable);
        webLiveInformationRepository.save(webLiveInformationTable);
    }

    /**
     * 删除消息通知,支持批量删除
     *
     * @param entity
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebLiveInformationDeleteEntity entity) throws ServiceException {
        // Ids with no matching row are skipped; the error is raised only when the lookup returns
        // null instead of a list.
        List<WebLiveInformationTable> webLiveInformationTables = webLiveInformationRepository.findAllByIdIn(entity.getIds());
        if (webLiveInformationTables == null) {
            throw ServiceException.exception("info_not_found");
        }
        webLiveInformationRepository.delete(webLiveInformationTables);
    }

    /**
     * 获取消息通知详情
     *
     * @param id
     * @throws ServiceException
     */
    @Override
    public BaseResultDto<WebLiveInformationDto> searchSingle(Long id) throws ServiceException {
        // A missing record raises system_error through the constructor, unlike update and delete,
        // which use the info_not_found factory.
        WebLiveInformationTable webLiveInformationTable = webLiveInformationRepository.getFirstById(id);
        if (webLiveInformationTable == null) {
            throw new ServiceException("system_error");
        }
        WebLiveInformationDto webLiveInformationDto = new WebLiveInformationDto();
        BeanUtils.copyProperties(webLiveInformationTable, webLiveInformationDto);
        return BaseResultDto.success(webLiveInformationDto);
    }

    /**
     * 根据条件分页获取消息通知
     *
     * @param entity
     * @throws ServiceException
     */
    @Override
    public ResultWithPagerDto<WebLiveInformationDto> pageSearchList(WebLiveInformationSearchListEntity entity) throws ServiceException {
        // The count comes first and is passed with the request into PageDto.format, so the pager
        // is built even for zero matches.
        Integer count = webLiveInformationMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        // The page query runs only for a positive count. The mapper returns DTOs directly, and an
        // empty page is passed through.
        if (count != null && count > 0) {
            List<WebLiveInformationDto> webLiveInformationDtos = webLiveInformationMapper.pageList(entity);
            return ResultWithPagerDto.success(pageDto, webLiveInformationDtos);
        }
        return ResultWithPagerDto.success(pageDto);
    }

    /**
     * 上传文件
     *
     * @param file
     * @return
     * @throws Exception
     */
    @Override
    public String uploadFile(MultipartFile file) throws Exception {
        // Files for this service are grouped under this middle path; saveFile builds the stored
        // location from it and the uploaded file.
        String middlePath = "/web/liveInformation";
        String path = saveFile(middlePath, file);
        return path;
    }
}
