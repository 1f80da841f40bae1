/*
 * Manages the detail rows of uploaded CID lists. It covers batch insert with the CID parsed to a
 * long, update, two delete modes, an email lookup that yields CustomGetCidDto (the type
 * WebNoticeServiceImpl.add takes as recipients), and paged and single search. Deleting by detail
 * ids also lowers the parent upload's number through WebUploadCidService.updateNumber by the count
 * actually removed, in the same transaction. Deleting by upload ids removes all their details
 * without touching that number. The paged search counts first and fetches rows only for a positive
 * count, using transform for every row-to-DTO copy.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebUploadCidDetailMapper;
import com.crm.activity.dao.repository.WebUploadCidDetailRepository;
import com.crm.activity.service.WebUploadCidDetailService;
import com.crm.activity.service.WebUploadCidService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.CustomGetCidDto;
import com.crm.rely.backend.core.dto.web.upload.detail.WebUploadCidDetailDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.upload.WebUploadCidDeleteEntity;
import com.crm.rely.backend.core.entity.web.upload.WebUploadCidUpdateNumberEntity;
import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailAddEntity;
import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailDeleteEntity;
import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailSearchGetEmailEntity;
import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailSearchPageEntity;
import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebUploadCidDetailTable;
import com.crm.rely.backend.core.pojo.view.WebUploadCidDetailGetEmailView;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WebUploadCidDetailServiceImpl implements WebUploadCidDetailService {
    private static final Logger log = LoggerFactory.getLogger(WebUploadCidDetailServiceImpl.class);
    @Autowired
    private WebUploadCidDetailRepository uploadCidDetailRepository;
    @Autowired
    private WebUploadCidDetailMapper uploadCidDetailMapper;
    @Autowired
    private WebUploadCidService uploadCidService;


    /**
     * Returns how many rows were actually saved, which can be fewer than the input. With CIDs
     * "12", "ab" and "7", "ab" fails to parse, two rows are saved and 2 is returned. Null or empty
     * input returns 0 without touching the repository.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer add(List<WebUploadCidDetailAddEntity> entities) throws ServiceException {
        if (entities == null || entities.size() <= 0) {
            return 0;
        }

        List<WebUploadCidDetailTable> tables = new ArrayList<>(entities.size());

        for (WebUploadCidDetailAddEntity emailRecordAddEntity : entities) {
            // Entries whose CID is not numeric are logged and skipped
            try {
                // Long.parseLong throws NumberFormatException for null, non-digit text, or values
                // outside the long range.
                Long cId = Long.parseLong(emailRecordAddEntity.getCID());

                WebUploadCidDetailTable marketEmailRecordTable = new WebUploadCidDetailTable();

                BeanUtils.copyProperties(emailRecordAddEntity, marketEmailRecordTable);

                // Set after the copy, so the parsed long is the CID value stored on the row.
                marketEmailRecordTable.setCId(cId);

                tables.add(marketEmailRecordTable);
            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }

        // Reached with an empty list when every entry failed to parse; then nothing is saved and 0
        // is returned.
        if (tables == null || tables.size() <= 0) {
            return 0;
        }

        // All valid rows are saved in a single repository call.
        uploadCidDetailRepository.save(tables);

        return tables.size();
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebUploadCidDetailUpdateEntity entity) throws ServiceException {
        WebUploadCidDetailTable marketUploadEmailDetailTable = uploadCidDetailRepository.findFirstById(entity.getId());

        if (marketUploadEmailDetailTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        // Null properties on the update entity overwrite stored values too, since copyProperties
        // copies nulls.
        BeanUtils.copyProperties(entity, marketUploadEmailDetailTable);

        uploadCidDetailRepository.save(marketUploadEmailDetailTable);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebUploadCidDetailDeleteEntity entity) throws ServiceException {

        // Matching on both the ids and the upload id means ids belonging to another upload are
        // neither deleted nor counted.
        List<WebUploadCidDetailTable> marketUploadEmailDetailTables = uploadCidDetailRepository.findAllByIdInAndUploadCidId(entity.getIds(), entity.getUploadCidId());

        if (marketUploadEmailDetailTables != null) {
            uploadCidDetailRepository.delete(marketUploadEmailDetailTables);

            WebUploadCidUpdateNumberEntity uploadEmailUpdateNumberEntity = new WebUploadCidUpdateNumberEntity();
            uploadEmailUpdateNumberEntity.setId(entity.getUploadCidId());
            // The delta is the number of rows found, not of ids requested. If five ids are sent
            // and three match this upload, -3 is passed and the parent's number drops by 3.
            uploadEmailUpdateNumberEntity.setNumber(-marketUploadEmailDetailTables.size());
            // This runs in the same transaction, so an exception from updateNumber also rolls back
            // the delete above.
            uploadCidService.updateNumber(uploadEmailUpdateNumberEntity);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebUploadCidDeleteEntity entity) throws ServiceException {
        List<WebUploadCidDetailTable> marketUploadEmailDetailTables = uploadCidDetailRepository.findAllByAndUploadCidIdIn(entity.getIds());
        if (marketUploadEmailDetailTables != null) {
            uploadCidDetailRepository.delete(marketUploadEmailDetailTables);
        }
    }

    @Override
    public List<CustomGetCidDto> getEmailList(WebUploadCidDetailSearchGetEmailEntity entity) throws Exception {

        List<WebUploadCidDetailGetEmailView> webUploadCidDetailGetEmailViews = uploadCidDetailMapper.searchList(entity);

        // An empty mapper result gives an empty list here, unlike the paged helper, which returns
        // null.
        List<CustomGetCidDto> dtos = Lists.newArrayList();

        for (WebUploadCidDetailGetEmailView view : webUploadCidDetailGetEmailViews) {
            CustomGetCidDto dto = new CustomGetCidDto();
            // Copies same-named properties from the view into the recipient DTO.
            BeanUtils.copyProperties(view, dto);
            dtos.add(dto);
        }

        return dtos;
    }


    /**
     * Counts first. A positive count with no page rows returns the empty page, because the
     * helper returns null for an empty page.
     */
    @Override
    public ResultWithPagerDto<WebUploadCidDetailDto> searchPageList(WebUploadCidDetailSearchPageEntity entity) throws Exception {
        Integer count = uploadCidDetailMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);

        // A null or zero count skips the page query and returns a pager with no rows.
        if (count != null && count > 0) {

            List<WebUploadCidDetailDto> sysEmailTemplateSearchDtos = getWebUploadCidDetailDto(entity);

            if (sysEmailTemplateSearchDtos == null) {
                return ResultWithPagerDto.success(pageDto);
            }
            return ResultWithPagerDto.success(pageDto, sysEmailTemplateSearchDtos);
        }

        return ResultWithPagerDto.success(pageDto);
    }

    /**
     * 根据id查询详情
     */
    @Override
    public WebUploadCidDetailDto searchSingle(SingleLongEntity singleLongEntity) throws Exception {
        // An unknown id ends in info_not_found; otherwise the row goes through transform.
        WebUploadCidDetailTable marketUploadEmailDetailTable = uploadCidDetailRepository.getFirstById(singleLongEntity.getId());

        if (marketUploadEmailDetailTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        return transform(marketUploadEmailDetailTable);
    }

    /**
     * Returns null rather than an empty list when the mapper gives null or no rows.
     */
    private List<WebUploadCidDetailDto> getWebUploadCidDetailDto(WebUploadCidDetailSearchPageEntity entity) throws ServiceException {
        List<WebUploadCidDetailTable> marketEmailRecordTables = uploadCidDetailMapper.pageList(entity);
        if (marketEmailRecordTables != null && marketEmailRecordTables.size() > 0) {
            List<WebUploadCidDetailDto> sysEmailTemplateSearchDtos = new ArrayList<>(marketEmailRecordTables.size());
            for (WebUploadCidDetailTable emailRecordTable : marketEmailRecordTables) {
                WebUploadCidDetailDto marketEmailRecordListDto = transform(emailRecordTable);
                sysEmailTemplateSearchDtos.add(marketEmailRecordListDto);
            }
            return sysEmailTemplateSearchDtos;
        }

        return null;
    }

    /**
     * Makes a property copy from a detail row into a new DTO; it is shared by the paged and single
     * searches.
     */
    private WebUploadCidDetailDto transform(WebUploadCidDetailTable marketEmailRecordTable) {
        WebUploadCidDetailDto marketEmailRecordListDto = new WebUploadCidDetailDto();
        BeanUtils.copyProperties(marketEmailRecordTable, marketEmailRecordListDto);
        return marketEmailRecordListDto;
    }
}
