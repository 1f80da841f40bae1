/*
 * Declares the calls for the close-function rows of activities. Rows are read for one activity as
 * DTOs, or for many activity ids as table rows. Save writes a list of entities under one activity
 * id, and delete takes activity ids. Every call may throw ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.web.activity.close.function.WebActivityCloseFunctionDto;
import com.crm.rely.backend.core.entity.web.activity.close.function.WebActivityCloseFunctionSaveEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityCloseFunctionTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface WebActivityCloseFunctionService {

    List<WebActivityCloseFunctionDto> getByActivityId(Long activityId) throws ServiceException;

    List<WebActivityCloseFunctionTable> getByActivityIdIn(List<Long> activityIds) throws ServiceException;

    void save(List<WebActivityCloseFunctionSaveEntity> entities, Long activityId) throws ServiceException;

    void delete(List<Long> activityIds) throws ServiceException;
}
