/*
 * Declares add, delete, update, paged search and single lookup for dollar activity entries. Each
 * of the five methods takes its own request entity and may throw ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.dollar.WebActivityDollarListDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.dollar.WebActivityDollarAddEntity;
import com.crm.rely.backend.core.entity.web.activity.dollar.WebActivityDollarDeleteEntitys;
import com.crm.rely.backend.core.entity.web.activity.dollar.WebActivityDollarSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.dollar.WebActivityDollarUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface WebActivityDollarService {

    void add(WebActivityDollarAddEntity entity) throws ServiceException;

    /**
     * Delete takes one request entity object rather than a list of ids.
     */
    void delete(WebActivityDollarDeleteEntitys entitys) throws ServiceException;

    void update(WebActivityDollarUpdateEntity entity) throws ServiceException;

    /**
     * searchPageList and searchSingle return the same list DTO type, paged in one case and a
     * single item for a SingleLongEntity in the other.
     */
    ResultWithPagerDto<WebActivityDollarListDto> searchPageList(WebActivityDollarSearchEntity entity) throws ServiceException;

    WebActivityDollarListDto searchSingle(SingleLongEntity entity) throws ServiceException;
}
