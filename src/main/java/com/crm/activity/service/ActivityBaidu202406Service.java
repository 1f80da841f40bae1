/*
 * Declares three operations over one activity form: saving an add entity, and searching with one
 * search entity type into either a paged result of DTOs or a plain list; each method may throw
 * ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.activity.baidu.ActivityBaidu202406Dto;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.entity.activity.baidu.ActivityBaidu202406AddEntity;
import com.crm.rely.backend.core.entity.activity.baidu.ActivityBaidu202406ListSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface ActivityBaidu202406Service {
    void saveForm(ActivityBaidu202406AddEntity addEntity) throws ServiceException;

    BaseResultWithPagerDto<List<ActivityBaidu202406Dto>> searchPageList(ActivityBaidu202406ListSearchEntity searchEntity) throws ServiceException;

    List<ActivityBaidu202406Dto> searchList(ActivityBaidu202406ListSearchEntity searchEntity) throws ServiceException;
}
