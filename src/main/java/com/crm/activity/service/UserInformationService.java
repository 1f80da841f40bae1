/*
 * Contract for user information messages: paged search, reading a single message, and marking
 * everything read.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.user.information.UserInformationSearchPageDto;
import com.crm.rely.backend.core.dto.web.information.WebInformationSearchDto;
import com.crm.rely.backend.core.entity.user.information.UserInformationAllReadEntity;
import com.crm.rely.backend.core.entity.user.information.UserInformationReadEntity;
import com.crm.rely.backend.core.entity.user.information.UserInformationSearchPageEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface UserInformationService {

    /**
     * Paged search results.
     */
    ResultWithPagerDto<UserInformationSearchPageDto> searchList(UserInformationSearchPageEntity entity) throws ServiceException;

    /**
     * Returns one message wrapped in the result envelope.
     */
    BaseResultDto<WebInformationSearchDto> searchSingle(UserInformationReadEntity entity) throws ServiceException;

    /**
     * Marks every message the entity selects as read.
     */
    void allRead(UserInformationAllReadEntity entity) throws ServiceException;
}
