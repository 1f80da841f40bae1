/*
 * Declares add, delete, update, paged search and single lookup for monthly activity entries. Each
 * of the five methods takes its own request entity and may throw ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.monthly.WebActivityMonthlyListDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.monthly.WebActivityMonthlyAddEntity;
import com.crm.rely.backend.core.entity.web.activity.monthly.WebActivityMonthlyDeleteEntitys;
import com.crm.rely.backend.core.entity.web.activity.monthly.WebActivityMonthlySearchEntity;
import com.crm.rely.backend.core.entity.web.activity.monthly.WebActivityMonthlyUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface WebActivityMonthlyService {

    void add(WebActivityMonthlyAddEntity entity) throws ServiceException;

    /**
     * Delete takes one request entity object rather than a list of ids.
     */
    void delete(WebActivityMonthlyDeleteEntitys entitys) throws ServiceException;

    void update(WebActivityMonthlyUpdateEntity entity) throws ServiceException;

    /**
     * searchPageList and searchSingle return the same list DTO type, paged in one case and a
     * single item for a SingleLongEntity in the other.
     */
    ResultWithPagerDto<WebActivityMonthlyListDto> searchPageList(WebActivityMonthlySearchEntity entity) throws ServiceException;

    WebActivityMonthlyListDto searchSingle(SingleLongEntity entity) throws ServiceException;
}
