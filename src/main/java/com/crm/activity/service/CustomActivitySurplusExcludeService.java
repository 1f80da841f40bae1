/*
 * Declares add, update, delete, paged search and single lookup for surplus exclude entries. Each
 * of the five methods takes its own request entity and may throw ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.surplus.CustomActivitySurplusExcludeDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusExcludeAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusExcludeDeleteEntitys;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusExcludeSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusExcludeUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface CustomActivitySurplusExcludeService {
    void add(CustomActivitySurplusExcludeAddEntity addEntity) throws ServiceException;

    /**
     * Delete receives one request entity object rather than a bare list of ids.
     */
    void delete(CustomActivitySurplusExcludeDeleteEntitys excludeDeleteEntitys) throws ServiceException;

    void update(CustomActivitySurplusExcludeUpdateEntity updateEntity) throws ServiceException;

    /**
     * searchPageList returns a paged wrapper of the same DTO type that searchSingle returns for
     * one SingleLongEntity.
     */
    ResultWithPagerDto<CustomActivitySurplusExcludeDto> searchPageList(CustomActivitySurplusExcludeSearchEntity excludeSearchEntity) throws ServiceException;

    CustomActivitySurplusExcludeDto searchSingle(SingleLongEntity excludeEntity) throws ServiceException;
}
