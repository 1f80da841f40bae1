/*
 * Declares add, delete, update, paged search and single lookup for surplus activity entries. Each
 * of the five methods takes its own request entity and may throw ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.surplus.WebActivitySurplusListDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.surplus.WebActivitySurplusAddEntity;
import com.crm.rely.backend.core.entity.web.activity.surplus.WebActivitySurplusDeleteEntitys;
import com.crm.rely.backend.core.entity.web.activity.surplus.WebActivitySurplusSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.surplus.WebActivitySurplusUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface WebActivitySurplusService {

    void add(WebActivitySurplusAddEntity entity) throws ServiceException;

    /**
     * Delete takes one request entity object rather than a list of ids.
     */
    void delete(WebActivitySurplusDeleteEntitys entitys) throws ServiceException;

    void update(WebActivitySurplusUpdateEntity entity) throws ServiceException;

    /**
     * searchPageList and searchSingle return the same list DTO type, paged in one case and a
     * single item for a SingleLongEntity in the other.
     */
    ResultWithPagerDto<WebActivitySurplusListDto> searchPageList(WebActivitySurplusSearchEntity entity) throws ServiceException;

    WebActivitySurplusListDto searchSingle(SingleLongEntity entity) throws ServiceException;
}
