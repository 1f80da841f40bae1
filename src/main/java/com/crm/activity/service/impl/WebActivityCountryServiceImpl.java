/*
 * Maintains per-email country settings for activities, storing the chosen countries as one
 * comma-joined string and splitting it back into a list when read. Add and update reject an email
 * that another row already has, and each write runs in a transaction rolled back on any exception.
 * Listing counts matches through the mapper first and builds the page metadata from that count.
 * Only then does it fetch the page rows and convert them through the same helper that single uses.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebActivityCountryMapper;
import com.crm.activity.dao.repository.WebActivityCountryRepository;
import com.crm.activity.service.WebActivityCountryService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.country.WebActivityCountryListDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.country.WebActivityCountryAddEntity;
import com.crm.rely.backend.core.entity.web.activity.country.WebActivityCountryDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.country.WebActivityCountrySearchEntity;
import com.crm.rely.backend.core.entity.web.activity.country.WebActivityCountryUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityCountryTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WebActivityCountryServiceImpl implements WebActivityCountryService {

    @Autowired
    private WebActivityCountryRepository repository;

    @Autowired
    private WebActivityCountryMapper mapper;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebActivityCountryAddEntity entity) throws ServiceException {

        // An email already present on any row blocks the insert with the 邮箱已设置 error.
        WebActivityCountryTable typeTable = repository.findByEmail(entity.getEmail());
        if (typeTable != null) {
            throw ServiceException.exception("邮箱已设置");
        }
        WebActivityCountryTable table = new WebActivityCountryTable();

        // The country values are joined with commas, e.g. US and CA become "US,CA"; copyProperties
        // then fills the table's other matching properties from the entity.
        table.setCountry(String.join(",", entity.getCountry()));
        BeanUtils.copyProperties(entity, table);
        repository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebActivityCountryDeleteEntity entity) throws ServiceException {

        // Rows are fetched for the given ids, and the rows returned are deleted together in one
        // repository call within the transaction.
        List<WebActivityCountryTable> tables = repository.findAllByIdIn(entity.getIds());
        if (tables == null) {
            throw ServiceException.exception("info_not_found");
        }

        repository.delete(tables);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebActivityCountryUpdateEntity entity) throws ServiceException {

        WebActivityCountryTable typeTable = repository.findByEmail(entity.getEmail());
        // A matching email is allowed only when it belongs to the row being updated;
        // Objects.equals compares the ids, so a null id on either side does not throw.
        if (typeTable != null && !Objects.equals(typeTable.getId(), entity.getId())) {
            throw ServiceException.exception("邮箱已设置");
        }
        WebActivityCountryTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        // Properties are copied first and the joined country string is set afterwards, so the
        // stored country is the comma-joined form of the entity's country values.
        BeanUtils.copyProperties(entity, table);
        table.setCountry(String.join(",", entity.getCountry()));
        repository.save(table);
    }

    @Override
    public ResultWithPagerDto<WebActivityCountryListDto> list(WebActivityCountrySearchEntity entity) throws ServiceException {

        // 分页查询总数
        Integer count = mapper.countList(entity);
        // 格式化搜索结果集
        PageDto pageDto = PageDto.format(entity, count);
        // A null or zero count returns only the page metadata without running the page query; a
        // positive count converts each returned row in query order.
        if (count != null && count > 0) {
            // 列表查询条件
            List<WebActivityCountryTable> countryTables = mapper.pageList(entity);
            if (countryTables != null && countryTables.size() > 0) {
                List<WebActivityCountryListDto> webActivityCountryListDtos = new ArrayList<>(countryTables.size());

                for (WebActivityCountryTable webActivityCountryTable : countryTables) {
                    WebActivityCountryListDto dto = this.transformSearchListDto(webActivityCountryTable);
                    webActivityCountryListDtos.add(dto);
                }

                return ResultWithPagerDto.success(pageDto, webActivityCountryListDtos);
            } else {
                // A positive count with an empty page returns the empty page.
                return ResultWithPagerDto.success(pageDto);
            }
        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }


    @Override
    public WebActivityCountryListDto single(SingleLongEntity entity) throws ServiceException {
        WebActivityCountryTable table = repository.getFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        return this.transformSearchListDto(table);
    }

    private WebActivityCountryListDto transformSearchListDto(WebActivityCountryTable webActivityCountryTable) {
        WebActivityCountryListDto dto = new WebActivityCountryListDto();
        BeanUtils.copyProperties(webActivityCountryTable, dto);

        // The stored string is split back on commas, e.g. "US,CA" gives [US, CA]. The country must
        // be non-null, an empty string yields a one-element list holding "", and Arrays.asList
        // gives a fixed-size list.
        dto.setCountry(Arrays.asList(webActivityCountryTable.getCountry().split(",")));
        return dto;
    }

}
