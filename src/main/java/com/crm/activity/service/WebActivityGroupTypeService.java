/*
 * Declares the calls for the group-type rows of activities. They read one activity's rows as DTOs,
 * test whether one activity has a given group type, and read many activities' rows as table rows.
 * Save writes entities under one activity id, and delete takes activity ids.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.web.activity.group.type.WebActivityGroupTypeDto;
import com.crm.rely.backend.core.entity.web.activity.group.type.WebActivityGroupTypeSaveEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityGroupTypeTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface WebActivityGroupTypeService {

    List<WebActivityGroupTypeDto> getByActivityId(Long activityId) throws ServiceException;

    boolean existByGroupType(Long activityId, Long groupType) throws ServiceException;

    List<WebActivityGroupTypeTable> getByActivityIdIn(List<Long> activityIds) throws ServiceException;

    void save(List<WebActivityGroupTypeSaveEntity> entities, Long activityId) throws ServiceException;

    void delete(List<Long> activityIds) throws ServiceException;
}
