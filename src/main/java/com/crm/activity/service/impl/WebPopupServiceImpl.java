/*
 * Handles create, read, update and delete for web popups, plus image upload through the inherited
 * BaseUploadServiceImpl. Single reads go through the repository by id, and filtered lists go
 * through the mapper. Writes copy request entities onto table rows inside transactions that roll
 * back on any exception. pageSearchPageList counts first and only fetches rows through
 * pageSearchList when the count is positive. uploadFile delegates to the inherited saveFile under
 * a popup sub-directory.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebPopupMapper;
import com.crm.activity.dao.repository.WebPopupRepository;
import com.crm.activity.service.WebPopupService;
import com.crm.activity.service.impl.base.BaseUploadServiceImpl;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.popup.WebPopupSearchDto;
import com.crm.rely.backend.core.entity.web.popup.WebPopupAddEntity;
import com.crm.rely.backend.core.entity.web.popup.WebPopupDeleteEntity;
import com.crm.rely.backend.core.entity.web.popup.WebPopupSearchListEntity;
import com.crm.rely.backend.core.entity.web.popup.WebPopupUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebPopupTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class WebPopupServiceImpl extends BaseUploadServiceImpl implements WebPopupService {

    @Autowired
    private WebPopupRepository repository;
    @Autowired
    private WebPopupMapper mapper;

    @Override
    public WebPopupTable getById(Long id) throws ServiceException {
        WebPopupTable table = repository.getFirstById(id);
        if (table == null) {
            throw new ServiceException("info_not_found");
        }
        return table;
    }

    @Override
    public BaseResultDto<WebPopupSearchDto> searchSingle(Long id) throws ServiceException {
        WebPopupTable WebPopupTable = getById(id);
        if (WebPopupTable == null) {
            throw new ServiceException("system_error");
        }
        WebPopupSearchDto dto = new WebPopupSearchDto();

        // Same-named, type-compatible properties from the row fill the search DTO.
        BeanUtils.copyProperties(WebPopupTable, dto);

        return BaseResultDto.success(dto);
    }

    @Override
    public List<WebPopupSearchDto> pageSearchList(WebPopupSearchListEntity entity) throws ServiceException {
        // Rows come from the mapper's filtered page query, which uses the same entity as
        // countList.
        List<WebPopupTable> tables = mapper.pageList(entity);
        if (tables != null && tables.size() > 0) {
            List<WebPopupSearchDto> dtos = new ArrayList<>(tables.size());
            for (WebPopupTable table : tables) {
                WebPopupSearchDto dto = new WebPopupSearchDto();
                BeanUtils.copyProperties(table, dto);
                dtos.add(dto);
            }
            return dtos;
        }

        // No rows gives null, not an empty list.
        return null;
    }

    @Override
    public ResultWithPagerDto<WebPopupSearchDto> pageSearchPageList(WebPopupSearchListEntity entity) throws ServiceException {

        Integer count = mapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);

        if (count != null && count > 0) {

            // Runs only when the count is positive, and its result, null included, is handed to
            // the pager unchanged.
            List<WebPopupSearchDto> dtos = pageSearchList(entity);

            return ResultWithPagerDto.success(pageDto, dtos);
        }

        return ResultWithPagerDto.success(pageDto);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebPopupAddEntity entity) throws ServiceException {
        WebPopupTable table = new WebPopupTable();
        BeanUtils.copyProperties(entity, table);
        // The new row is built only from the add entity's copied properties.
        repository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebPopupUpdateEntity entity) throws ServiceException {
        // The stored row is loaded first, so fields the update entity lacks keep their stored
        // values.
        WebPopupTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // copyProperties also copies null values, so a null property on the update entity clears
        // the matching stored field.
        BeanUtils.copyProperties(entity, table);
        repository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebPopupDeleteEntity entity) throws ServiceException {
        // Loads every row whose id is in the list; ids with no row are ignored, and the found rows
        // are removed in one call.
        List<WebPopupTable> tables = repository.findAllByIdIn(entity.getIds());
        if (tables == null) {
            throw ServiceException.exception("info_not_found");
        }
        repository.delete(tables);
    }

    @Override
    public String uploadFile(MultipartFile file) throws Exception {
        // Sub-directory for popup uploads
        String middlePath = "/web/popup";
        // The path returned by saveFile is passed back as is.
        String path = saveFile(middlePath, file);
        return path;
    }
}
