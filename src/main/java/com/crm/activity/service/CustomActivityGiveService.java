/*
 * Declares activity operations, each able to throw ServiceException: saving, a paged search,
 * reading one DTO, cancelling, fetching a table row by custom, activity and login ids, deleting, a
 * withdraw request, reading a web configuration DTO by id and login id, and two boolean checks.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.give.CustomActivityGiveDto;
import com.crm.rely.backend.core.dto.web.activity.give.WebActivityGiveConfigDto;
import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveWithdrawEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityGiveTable;
import com.crm.rely.backend.exception.ServiceException;

public interface CustomActivityGiveService {
    void save(CustomActivityGiveAddEntity addEntity) throws ServiceException;

    ResultWithPagerDto<CustomActivityGiveDto> pageList(CustomActivityGiveSearchEntity searchEntity) throws ServiceException;

    CustomActivityGiveDto searchSingle(Long id) throws ServiceException;

    void cancelActivity(Long id) throws ServiceException;

    /**
     * Needs all three ids, customId, activityId and loginId, and returns a single table row, not a
     * list.
     */
    CustomActivityGiveTable getInfo(Long customId, Long activityId, Long loginId) throws ServiceException;

    void delete(CustomActivityGiveDeleteEntity deleteEntity) throws ServiceException;

    void customWithdraw(CustomActivityGiveWithdrawEntity withdrawEntity) throws ServiceException;

    WebActivityGiveConfigDto getActivityConfig(Long id, Long loginId) throws ServiceException;

    /**
     * Three-argument overload with customLevelId between the two ids; the two-argument overload
     * below leaves that level id out.
     */
    boolean verifyOtherActivity(Long id, Long customLevelId, Long id1) throws ServiceException;

    boolean verifyOtherActivity(Long id, Long id1) throws ServiceException;
}
