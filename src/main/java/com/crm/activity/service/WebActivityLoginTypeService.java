/*
 * Declares the calls for the login-type rows of activities. They read one activity's rows as DTOs,
 * test whether one activity has a given login type, and read many activities' rows as table rows.
 * Save writes entities under one activity id, and delete takes activity ids.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.web.activity.login.type.WebActivityLoginTypeDto;
import com.crm.rely.backend.core.entity.web.activity.login.type.WebActivityLoginTypeSaveEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityLoginTypeTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface WebActivityLoginTypeService {

    List<WebActivityLoginTypeDto> getByActivityId(Long activityId) throws ServiceException;

    boolean existByLoginType(Long activityId, Long loginType) throws ServiceException;

    List<WebActivityLoginTypeTable> getByActivityIdIn(List<Long> activityIds) throws ServiceException;

    void save(List<WebActivityLoginTypeSaveEntity> entities, Long activityId) throws ServiceException;

    void delete(List<Long> activityIds) throws ServiceException;
}
