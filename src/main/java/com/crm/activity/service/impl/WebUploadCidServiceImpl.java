/*
 * Keeps upload-CID header records and hands their detail rows to a separate detail service. add
 * saves the header first so its generated id and name can be stamped on each detail before the
 * details are written, then puts the detail count on the header. delete removes headers and then
 * details. updateNumber applies a signed change to the stored count and never lets it fall below
 * zero. Searches count and page through the mapper, while single lookups and writes go through the
 * repository, and transform copies each row into its DTO by matching property names.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebUploadCidMapper;
import com.crm.activity.dao.repository.WebUploadCidRepository;
import com.crm.activity.service.WebUploadCidDetailService;
import com.crm.activity.service.WebUploadCidService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.upload.WebUploadCidDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.upload.WebUploadCidAddEntity;
import com.crm.rely.backend.core.entity.web.upload.WebUploadCidDeleteEntity;
import com.crm.rely.backend.core.entity.web.upload.WebUploadCidSearchPageEntity;
import com.crm.rely.backend.core.entity.web.upload.WebUploadCidUpdateNumberEntity;
import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailAddEntity;
import com.crm.rely.backend.core.pojo.table.WebUploadCidTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WebUploadCidServiceImpl implements WebUploadCidService {
    private static final Logger log = LoggerFactory.getLogger(WebUploadCidServiceImpl.class);

    @Autowired
    private WebUploadCidRepository webUploadCidRepository;

    @Autowired
    private WebUploadCidMapper webUploadCidMapper;

    @Autowired
    private WebUploadCidDetailService webUploadCidDetailService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebUploadCidAddEntity entity) throws ServiceException {
        // Properties with matching names are copied from the request into a new row. The save must
        // come first because the details below read its id and name.
        WebUploadCidTable marketEmailRecordTable = new WebUploadCidTable();
        BeanUtils.copyProperties(entity, marketEmailRecordTable);
        this.webUploadCidRepository.save(marketEmailRecordTable);
        //写了详情 
        if (entity.getDetailAddEntities() != null && entity.getDetailAddEntities().size() > 0) {
            //设置缓冲主id 
            for (WebUploadCidDetailAddEntity marketUploadEmailDetailAddEntity : entity.getDetailAddEntities()) {
                // Every detail gets the header's id and name, so the header save above must happen
                // before this loop. The count returned by the detail service is then set as the
                // header's number; with no details, the number is left as copied from the request.
                marketUploadEmailDetailAddEntity.setUploadCidId(marketEmailRecordTable.getId());
                marketUploadEmailDetailAddEntity.setUploadCidName(marketEmailRecordTable.getName());
            }
            //写入数据库 
            Integer number = this.webUploadCidDetailService.add(entity.getDetailAddEntities());
            //更新数量 
            marketEmailRecordTable.setNumber(number);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebUploadCidDeleteEntity entity) throws ServiceException {
        // Loads every header whose id is listed. The detail service then receives the same request
        // object, so detail removal runs even when no header matched. Both steps share one
        // transaction that rolls back on any exception.
        List<WebUploadCidTable> marketUploadEmailTables = this.webUploadCidRepository.findAllByIdIn(entity.getIds());
        if (marketUploadEmailTables != null) {
            this.webUploadCidRepository.delete(marketUploadEmailTables);
        }
        //删除详情 
        this.webUploadCidDetailService.delete(entity);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateNumber(WebUploadCidUpdateNumberEntity entity) throws ServiceException {
        // A missing change counts as zero, so the call still checks that the record exists and
        // rewrites its current count.
        if (entity.getNumber() == null) {
            entity.setNumber(0);
        }
        // Unknown ids fail with the "info_not_found" error key before any change is made.
        WebUploadCidTable marketUploadEmailDetailTable = this.webUploadCidRepository.getFirstById(entity.getId());
        if (marketUploadEmailDetailTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        // A stored null count is read as zero so the addition below cannot fail on unboxing.
        if (marketUploadEmailDetailTable.getNumber() == null) {
            marketUploadEmailDetailTable.setNumber(0);
        }
        // The change is signed and the sum is clamped at zero: a stored 5 with a change of -8
        // gives -3, which is saved as 0, while a change of +3 gives 8.
        Integer number = marketUploadEmailDetailTable.getNumber() + entity.getNumber();
        if (number.compareTo(0) < 0) {
            number = 0;
        }
        marketUploadEmailDetailTable.setNumber(number);
        this.webUploadCidRepository.save(marketUploadEmailDetailTable);
    }

    @Override
    public ResultWithPagerDto<WebUploadCidDto> searchPageList(WebUploadCidSearchPageEntity entity) throws Exception {
        // The mapper count drives the pager, and rows are fetched only when the count is above
        // zero; otherwise the pager alone is returned as an empty page.
        Integer count = webUploadCidMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            List<WebUploadCidDto> sysEmailTemplateSearchDtos = getWebUploadCidDto(entity);
            // A count above zero with no page rows returns the empty page.
            if (sysEmailTemplateSearchDtos == null) {
                return ResultWithPagerDto.success(pageDto);
            }
            return ResultWithPagerDto.success(pageDto, sysEmailTemplateSearchDtos);
        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }

    /**
     * Uses the same mapper page query as searchPageList but skips counting, so the wrapped list is
     * null rather than empty when nothing matches.
     */
    @Override
    public BaseResultDto<List<WebUploadCidDto>> searchList(WebUploadCidSearchPageEntity entity) throws Exception {
        //获取数据 
        List<WebUploadCidDto> sysEmailTemplateSearchDtos = getWebUploadCidDto(entity);

        return BaseResultDto.success(sysEmailTemplateSearchDtos);
    }

    @Override
    public WebUploadCidDto searchSingle(SingleLongEntity entity) throws Exception {
        // Goes through the repository and fails with "info_not_found" when no row has the id.
        WebUploadCidTable marketUploadEmailDetailTable = this.webUploadCidRepository.getFirstById(entity.getId());
        if (marketUploadEmailDetailTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(marketUploadEmailDetailTable);
    }

    /**
     * 获取页面/列表返回数据
     */
    private List<WebUploadCidDto> getWebUploadCidDto(WebUploadCidSearchPageEntity entity) throws ServiceException {
        // Returns null, not an empty list, when the mapper finds no rows. searchPageList relies on
        // this to fall back to the empty page, and searchList passes the null through.
        List<WebUploadCidTable> marketEmailRecordTables = this.webUploadCidMapper.pageList(entity);
        if (marketEmailRecordTables != null && marketEmailRecordTables.size() > 0) {
            List<WebUploadCidDto> sysEmailTemplateSearchDtos = new ArrayList<WebUploadCidDto>(marketEmailRecordTables.size());
            for (WebUploadCidTable emailRecordTable : marketEmailRecordTables) {
                WebUploadCidDto marketEmailRecordListDto = transform(emailRecordTable);
                sysEmailTemplateSearchDtos.add(marketEmailRecordListDto);
            }
            return sysEmailTemplateSearchDtos;
        } else {
            return null;
        }
    }

    /**
     * 类型转换
     */
    private WebUploadCidDto transform(WebUploadCidTable marketEmailRecordTable) {
        // Only properties whose names match on both sides are copied from row to DTO.
        WebUploadCidDto marketEmailRecordListDto = new WebUploadCidDto();
        BeanUtils.copyProperties(marketEmailRecordTable, marketEmailRecordListDto);
        return marketEmailRecordListDto;
    }
}
