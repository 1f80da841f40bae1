/*
 * Handles exhibition sign-up forms and per-country settings for the exhibition. saveForm rejects a
 * duplicate email, copies the form, fills countryName from the country table when a code is given,
 * and saves. searchList narrows the search to the countries assigned to the requesting user's
 * email, then pages and converts the rows as the other activity services do. countryConfig and
 * getCountryQrCodeDomainByCodeAndValid read the country config table: the first returns the code
 * and name of each row with valid set to 1, the second returns one row's domain.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.ActivityDubaiExhibitionMapper;
import com.crm.activity.dao.repository.ActivityDubaiExhibitionCountryConfigRepository;
import com.crm.activity.dao.repository.ActivityDubaiExhibitionRepository;
import com.crm.activity.dao.repository.SysCountryRepository;
import com.crm.activity.dao.repository.WebActivityCountryRepository;
import com.crm.activity.service.ActivityDubaiExhibitionService;
import com.crm.rely.backend.core.dto.activity.ActivityDubaiExhibitionCountryConfigDto;
import com.crm.rely.backend.core.dto.activity.ActivityDubaiExhibitionDto;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.entity.activity.ActivityDubaiExhibitionAddEntity;
import com.crm.rely.backend.core.entity.activity.ActivityDubaiExhibitionListSearchEntity;
import com.crm.rely.backend.core.pojo.table.ActivityDubaiExhibitionCountryConfigTable;
import com.crm.rely.backend.core.pojo.table.ActivityDubaiExhibitionTable;
import com.crm.rely.backend.core.pojo.table.SysCountryTable;
import com.crm.rely.backend.core.pojo.table.WebActivityCountryTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.FormatPage;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

@Service
public class ActivityDubaiExhibitionServiceImpl implements ActivityDubaiExhibitionService {

    @Autowired
    private ActivityDubaiExhibitionMapper activityDubaiExhibitionMapper;
    @Autowired
    private ActivityDubaiExhibitionRepository activityDubaiExhibitionRepository;
    @Autowired
    private SysCountryRepository sysCountryRepository;
    @Autowired
    private ActivityDubaiExhibitionCountryConfigRepository activityDubaiExhibitionCountryConfigRepository;

    /**
     * Maps a user email to a comma-separated list of countries, which searchList uses to restrict
     * results.
     */
    @Autowired
    private WebActivityCountryRepository countryRepository;


    /**
     * Rolls back on any Exception, including the duplicate-email ServiceException.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void saveForm(ActivityDubaiExhibitionAddEntity addEntity) throws ServiceException {
        Integer emailCount = activityDubaiExhibitionMapper.countByEmail(addEntity.getEmail());
        // A null count counts as no existing row.
        if(null != emailCount && emailCount >= 1) {
            throw ServiceException.exception("Email exists");
        }
        ActivityDubaiExhibitionTable table = new ActivityDubaiExhibitionTable();
        BeanUtils.copyProperties(addEntity, table);
        // The lookup is skipped for an empty code. When no country matches, countryName keeps
        // whatever copyProperties set.
        if(!StringUtils.isEmpty(addEntity.getCountryCode())) {
            SysCountryTable sysCountryTable = sysCountryRepository.getByCode(addEntity.getCountryCode());
            if(null != sysCountryTable) {
                table.setCountryName(sysCountryTable.getName());
            }
        }
        activityDubaiExhibitionRepository.save(table);
    }

    @Override
    public BaseResultWithPagerDto<List<ActivityDubaiExhibitionDto>> searchList(ActivityDubaiExhibitionListSearchEntity searchEntity) throws ServiceException {
        // A user with no country row leaves countrys as the request sent it, so the filter is not
        // narrowed here.
        WebActivityCountryTable countryTable = countryRepository.findByEmail(searchEntity.getUserEmail());
        if(null != countryTable){
            // Splits the stored list on commas, so "AE,SA" becomes ["AE", "SA"]. Arrays.asList
            // gives a fixed-size list backed by the array.
            searchEntity.setCountrys(Arrays.asList(countryTable.getCountry().split(",")));
        }

        // Page stays null without a page in the request; then there is no count query and all
        // matches are listed.
        PageDto page = null;
        if(null != searchEntity.getPage()) {
            Integer count = activityDubaiExhibitionMapper.countBySearch(searchEntity);
            page = FormatPage.format(searchEntity.getPage(), count);
            // A null or zero count returns page info only and skips listBySearch.
            if(null == count || count == 0) {
                return new BaseResultWithPagerDto<>(200, "search_success", page);
            }
        }

        List<ActivityDubaiExhibitionTable> tables = activityDubaiExhibitionMapper.listBySearch(searchEntity);
        List<ActivityDubaiExhibitionDto> dtos = Lists.newArrayList();
        for (ActivityDubaiExhibitionTable table : tables) {
            dtos.add(convertTableToDto(table));
        }
        return new BaseResultWithPagerDto<>(200, "search_success", page, dtos);
    }

    @Override
    public List<ActivityDubaiExhibitionCountryConfigDto> countryConfig() throws ServiceException {
        // Only rows with valid equal to 1 are returned. Each row is reduced to its country code
        // and name, and its domain is left out.
        List<ActivityDubaiExhibitionCountryConfigTable> configs = activityDubaiExhibitionCountryConfigRepository.getAllByValid(1);
        if(!CollectionUtils.isEmpty(configs)) {
            List<ActivityDubaiExhibitionCountryConfigDto> dotos = Lists.newArrayList();
            ActivityDubaiExhibitionCountryConfigDto dto;
            for(ActivityDubaiExhibitionCountryConfigTable table: configs) {
                dto = new ActivityDubaiExhibitionCountryConfigDto();
                dto.setCountryCode(table.getCountryCode());
                dto.setCountryName(table.getCountryName());
                dotos.add(dto);
            }
            return dotos;
        }
        // An empty or null repository result gives a new empty list, never null.
        return Lists.newArrayList();
    }

    @Override
    public String getCountryQrCodeDomainByCodeAndValid(String code, Integer valid) throws ServiceException {
        // Takes the first row matching both code and valid, and returns null when none matches.
        ActivityDubaiExhibitionCountryConfigTable table = activityDubaiExhibitionCountryConfigRepository.getFirstByCountryCodeAndValid(code, valid);
        if(null != table) {
            return table.getDomain();
        }
        return null;
    }

    private ActivityDubaiExhibitionDto convertTableToDto(ActivityDubaiExhibitionTable table) throws ServiceException {
        ActivityDubaiExhibitionDto dto = new ActivityDubaiExhibitionDto();
        BeanUtils.copyProperties(table, dto);
        // Prefixes "+areaCode " only when an area code is present. For example, "971" and
        // "501234567" give "+971 501234567", while an empty code gives the number alone.
        dto.setNumber(String.format("%s%s", StringUtils.isEmpty(table.getAreaCode()) ? "" : "+" + table.getAreaCode() + " ", table.getNumber()));
        return dto;
    }
}
