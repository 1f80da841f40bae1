/*
 * Declares add, delete, update, paged search and single lookup for oc area activity entries, plus
 * an unpaged list form. Every method except getAllList declares ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.oc.WebActivityOcAreaListDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAreaAddEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAreaDeleteEntitys;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAreaSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAreaUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface WebActivityOcAreaService {

    void add(WebActivityOcAreaAddEntity entity) throws ServiceException;

    void delete(WebActivityOcAreaDeleteEntitys entitys) throws ServiceException;

    void update(WebActivityOcAreaUpdateEntity entity) throws ServiceException;

    /**
     * searchPageList and getAllList take the same search entity; the first returns a paged
     * wrapper, the second a plain list.
     */
    ResultWithPagerDto<WebActivityOcAreaListDto> searchPageList(WebActivityOcAreaSearchEntity entity) throws ServiceException;

    WebActivityOcAreaListDto searchSingle(SingleLongEntity entity) throws ServiceException;

    /**
     * Declares no checked exception, unlike the other methods in this interface.
     */
    List<WebActivityOcAreaListDto> getAllList(WebActivityOcAreaSearchEntity entity);
}
