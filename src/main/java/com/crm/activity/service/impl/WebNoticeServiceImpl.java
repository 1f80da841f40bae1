/*
 * Stores web notices, fans each new notice out into per-recipient records, and serves paged and
 * single lookups. In add, the request is copied onto a new table row and saved. Then one record
 * per recipient is built carrying that row's id, and the batch is handed to WebNoticeRecordService
 * inside the same transaction. searchPageList asks the mapper for a count, builds the pager from
 * it, and only queries a page of rows when the count is positive. searchSingle reads one row
 * through the repository. Both lookups turn rows into DTOs by property copying in transform.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebNoticeMapper;
import com.crm.activity.dao.repository.WebNoticeRepository;
import com.crm.activity.service.WebNoticeRecordService;
import com.crm.activity.service.WebNoticeService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.CustomGetCidDto;
import com.crm.rely.backend.core.dto.web.notice.WebNoticeDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.notice.WebNoticeAddEntity;
import com.crm.rely.backend.core.entity.web.notice.WebNoticeSearchPageEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordAddEntity;
import com.crm.rely.backend.core.pojo.table.WebNoticeTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WebNoticeServiceImpl implements WebNoticeService {

    @Autowired
    private WebNoticeRepository webNoticeRepository;
    @Autowired
    private WebNoticeMapper webNoticeMapper;
    @Autowired
    private WebNoticeRecordService webNoticeRecordService;

    /**
     * Because rollbackFor is Exception, a checked exception also undoes the work. For example, a
     * ServiceException thrown by webNoticeRecordService.add rolls back the notice saved just
     * before it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public WebNoticeTable add(WebNoticeAddEntity entity, List<CustomGetCidDto> customGetCidDtos) throws ServiceException, InterruptedException {


        WebNoticeTable marketEmailTable = new WebNoticeTable();

        // Only properties whose names and types match on both sides are copied; the rest keep
        // their defaults.
        BeanUtils.copyProperties(entity, marketEmailTable);

        // This save must come before the loop, because each record reads marketEmailTable.getId()
        // after it.
        webNoticeRepository.save(marketEmailTable);

        // One unread notice record per recipient
        if (customGetCidDtos != null && customGetCidDtos.size() > 0) {

            List<WebNoticeRecordAddEntity> entities = new ArrayList<>(customGetCidDtos.size());

            for (CustomGetCidDto customGetCidDto : customGetCidDtos) {

                WebNoticeRecordAddEntity webNoticeRecordAddEntity = new WebNoticeRecordAddEntity();

                // Shared notice fields are copied from the request first. The per-recipient
                // setters below then overwrite name, CID, customer id and country fields, so this
                // order matters.
                BeanUtils.copyProperties(entity, webNoticeRecordAddEntity);

                webNoticeRecordAddEntity.setName(customGetCidDto.getName());
                webNoticeRecordAddEntity.setCId(customGetCidDto.getCId());
                webNoticeRecordAddEntity.setCustomId(customGetCidDto.getCustomId());
                webNoticeRecordAddEntity.setCountry(customGetCidDto.getCountry());

                webNoticeRecordAddEntity.setNoticeId(marketEmailTable.getId());

                webNoticeRecordAddEntity.setCountryEnName(customGetCidDto.getCountryEnName());
                webNoticeRecordAddEntity.setCountryName(customGetCidDto.getCountryName());
                // 0 marks the record unread.
                webNoticeRecordAddEntity.setRead(0);

                entities.add(webNoticeRecordAddEntity);
            }

            // All records go in one call. A null or empty recipient list skips this call, which
            // leaves a notice with no records.
            webNoticeRecordService.add(entities);
        }

        return marketEmailTable;

    }

    @Override
    public ResultWithPagerDto<WebNoticeDto> searchPageList(WebNoticeSearchPageEntity entity) throws Exception {
        // The count query runs first so the pager total comes from it and not from the page rows.
        Integer count = webNoticeMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);

        // A null or zero count skips the page query and returns a pager with no rows.
        if (count != null && count > 0) {

            List<WebNoticeDto> sysEmailTemplateSearchDtos = getWebNoticeDto(entity);

            // The helper returns null for no rows, so a positive count with an empty page returns
            // the empty page here.
            if (sysEmailTemplateSearchDtos == null) {
                return ResultWithPagerDto.success(pageDto);
            }
            return ResultWithPagerDto.success(pageDto, sysEmailTemplateSearchDtos);
        }

        return ResultWithPagerDto.success(pageDto);
    }

    @Override
    public WebNoticeDto searchSingle(SingleLongEntity entity) throws Exception {
        // A missing id ends in info_not_found; otherwise the row is copied into a DTO.
        WebNoticeTable marketEmailTable = webNoticeRepository.getFirstById(entity.getId());

        if (marketEmailTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(marketEmailTable);
    }

    /**
     * Returns null rather than an empty list when the mapper gives null or no rows, so callers
     * must check for null.
     */
    private List<WebNoticeDto> getWebNoticeDto(WebNoticeSearchPageEntity entity) throws ServiceException {
        List<WebNoticeTable> marketEmailTables = webNoticeMapper.pageList(entity);
        if (marketEmailTables != null && marketEmailTables.size() > 0) {
            List<WebNoticeDto> marketEmailListDtos = new ArrayList<>(marketEmailTables.size());
            for (WebNoticeTable marketEmailTable : marketEmailTables) {
                WebNoticeDto marketEmailRecordListDto = transform(marketEmailTable);
                marketEmailListDtos.add(marketEmailRecordListDto);
            }
            return marketEmailListDtos;
        }

        return null;
    }

    /**
     * Makes a property copy from the row into a new DTO; nested objects are shared, not
     * duplicated.
     */
    private WebNoticeDto transform(WebNoticeTable marketEmailTable) {
        WebNoticeDto marketEmailRecordListDto = new WebNoticeDto();
        BeanUtils.copyProperties(marketEmailTable, marketEmailRecordListDto);
        return marketEmailRecordListDto;
    }
}
