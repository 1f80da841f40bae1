/*
 * Manages weekly deposit raffle activity records and stores files uploaded for them. Lookups go
 * through getById, which reports a missing row as activity_not_exist_error, and rows become search
 * DTOs by copying matching properties. pageSearchList first asks the mapper for a total count,
 * builds page metadata from it, and only then loads the page through searchList, so both mapper
 * queries must apply the same criteria for the count and the rows to agree. Add, update and delete
 * are transactional and roll back on any exception. Uploads are written through the saveFile
 * method inherited from BaseUploadServiceImpl.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebActivityCustomDepositRaffleWeekMapper;
import com.crm.activity.dao.repository.WebActivityCustomDepositRaffleRepository;
import com.crm.activity.service.WebActivityCustomDepositRaffleWeekService;
import com.crm.activity.service.impl.base.BaseUploadServiceImpl;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.custom.deposit.raffle.WebActivityCustomDepositRaffleWeekSearchDto;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.WebActivityCustomDepositRaffleAddEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.WebActivityCustomDepositRaffleDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.WebActivityCustomDepositRaffleUpdateEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.WebActivityCustomDepositRaffleWeekSearchListEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityCustomDepositRaffleWeekTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class WebActivityCustomDepositRaffleWeekServiceImpl extends BaseUploadServiceImpl implements WebActivityCustomDepositRaffleWeekService {

    /**
     * Although its type name lacks Week, this repository reads and writes the week raffle table
     * rows used throughout this class.
     */
    @Autowired
    private WebActivityCustomDepositRaffleRepository repository;

    @Autowired
    private WebActivityCustomDepositRaffleWeekMapper mapper;

    @Override
    public WebActivityCustomDepositRaffleWeekTable getById(Long id) throws ServiceException {

        // A missing row raises activity_not_exist_error here, a different key from the
        // info_not_found used by update and delete.
        WebActivityCustomDepositRaffleWeekTable table = repository.getFirstById(id);
        if (table == null) {
            throw new ServiceException("activity_not_exist_error");
        }
        return table;
    }

    @Override
    public BaseResultDto<WebActivityCustomDepositRaffleWeekSearchDto> searchSingle(Long id) throws ServiceException {

        WebActivityCustomDepositRaffleWeekTable table = this.getById(id);
        if (table == null) {
            throw new ServiceException("system_error");
        }

        WebActivityCustomDepositRaffleWeekSearchDto dto = new WebActivityCustomDepositRaffleWeekSearchDto();
        BeanUtils.copyProperties(table, dto);

        return BaseResultDto.success(dto);
    }


    @Override
    public ResultWithPagerDto<WebActivityCustomDepositRaffleWeekSearchDto> pageSearchList(WebActivityCustomDepositRaffleWeekSearchListEntity entity) throws ServiceException {
        // 分页查询总数
        Integer count = mapper.countList(entity);
        // 格式化搜索结果集
        PageDto pageDto = PageDto.format(entity, count);
        // A null or zero count skips the page query; a positive count whose page comes back null
        // or empty still returns only the metadata.
        if (count != null && count > 0) {
            List<WebActivityCustomDepositRaffleWeekSearchDto> dtos = searchList(entity);
            // A positive count with a null or empty page returns the empty page.
            if (dtos != null && dtos.size() > 0) {
                return ResultWithPagerDto.success(pageDto, dtos);
            } else {
                return ResultWithPagerDto.success(pageDto);
            }
        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }

    @Override
    public List<WebActivityCustomDepositRaffleWeekSearchDto> searchList(WebActivityCustomDepositRaffleWeekSearchListEntity entity) throws ServiceException {
        // Returns null, not an empty list, when the page query finds no rows, which is why
        // pageSearchList checks for null before using the result.
        List<WebActivityCustomDepositRaffleWeekTable> tables = mapper.pageList(entity);
        if (tables != null && tables.size() > 0) {
            List<WebActivityCustomDepositRaffleWeekSearchDto> dtos = new ArrayList<>(tables.size());
            for (WebActivityCustomDepositRaffleWeekTable table : tables) {
                WebActivityCustomDepositRaffleWeekSearchDto dto = new WebActivityCustomDepositRaffleWeekSearchDto();
                BeanUtils.copyProperties(table, dto);

                dtos.add(dto);
            }
            return dtos;
        }
        return null;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebActivityCustomDepositRaffleAddEntity entity) throws ServiceException {

        WebActivityCustomDepositRaffleWeekTable table = new WebActivityCustomDepositRaffleWeekTable();

        // All matching properties of the add entity, null values included, are copied onto a new
        // row before it is saved.
        BeanUtils.copyProperties(entity, table);

        repository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebActivityCustomDepositRaffleUpdateEntity entity) throws ServiceException {
        WebActivityCustomDepositRaffleWeekTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // Null fields in the update entity are copied too and overwrite the stored values, so
        // callers must send the full record.
        BeanUtils.copyProperties(entity, table);
        repository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebActivityCustomDepositRaffleDeleteEntity entity) throws ServiceException {

        // Rows for the given ids are loaded and deleted together, so an exception rolls back the
        // whole batch.
        List<WebActivityCustomDepositRaffleWeekTable> tables = repository.findAllByIdIn(entity.getIds());
        if (tables == null) {
            throw ServiceException.exception("info_not_found");
        }

        repository.delete(tables);
    }

    @Override
    public String uploadFile(MultipartFile file) throws Exception {
        // Files are saved under this fixed sub-path, and the method returns whatever path string
        // saveFile produces for the stored file.
        String middlePath = "/web/activity/custom/deposit/raffle";
        String path = this.saveFile(middlePath, file);
        return path;
    }
}
