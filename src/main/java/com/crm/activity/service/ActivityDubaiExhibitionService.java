/*
 * Declares four operations: saving a form, a paged search, reading a list of country configuration
 * DTOs, and looking up a domain string by code and valid value; each may throw ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.activity.ActivityDubaiExhibitionCountryConfigDto;
import com.crm.rely.backend.core.dto.activity.ActivityDubaiExhibitionDto;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.entity.activity.ActivityDubaiExhibitionAddEntity;
import com.crm.rely.backend.core.entity.activity.ActivityDubaiExhibitionListSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface ActivityDubaiExhibitionService {

    void saveForm(ActivityDubaiExhibitionAddEntity addEntityList) throws ServiceException;

    BaseResultWithPagerDto<List<ActivityDubaiExhibitionDto>> searchList(ActivityDubaiExhibitionListSearchEntity listSearchEntity) throws ServiceException;

    List<ActivityDubaiExhibitionCountryConfigDto> countryConfig() throws ServiceException;

    /**
     * Both the String code and the Integer valid value are inputs, and the result is a single
     * String rather than a DTO.
     */
    String getCountryQrCodeDomainByCodeAndValid(String code, Integer valid) throws ServiceException;
}
