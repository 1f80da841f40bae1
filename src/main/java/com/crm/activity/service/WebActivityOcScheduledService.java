/*
 * Declares add, update, delete, paged search and single lookup for oc scheduled activity entries.
 * Each of the five methods takes its own request entity and may throw ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.oc.WebActivityOcScheduledDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcScheduledAddEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcScheduledDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcScheduledSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcScheduledUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface WebActivityOcScheduledService {

    void add(WebActivityOcScheduledAddEntity entity) throws ServiceException;

    void update(WebActivityOcScheduledUpdateEntity entity) throws ServiceException;

    /**
     * Delete takes a single delete entity whose type name is singular, unlike the plural delete
     * entities of the sibling services.
     */
    void delete(WebActivityOcScheduledDeleteEntity entitys) throws ServiceException;

    /**
     * searchPageList and searchSingle return the same DTO type, paged in one case and a single
     * item for a SingleLongEntity in the other.
     */
    ResultWithPagerDto<WebActivityOcScheduledDto> searchPageList(WebActivityOcScheduledSearchEntity entity) throws ServiceException;

    WebActivityOcScheduledDto searchSingle(SingleLongEntity entity) throws ServiceException;
}
