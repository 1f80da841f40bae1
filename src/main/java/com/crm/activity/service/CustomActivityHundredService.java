/*
 * Contract for the hundred activity. It covers applying, listing, per-customer info and logins,
 * transform and realization applies, sales and transform approvals, deletion and single lookup.
 * The per-customer reads declare no checked exception, unlike the others.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.CustomActivityHundredApplyInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.CustomActivityHundredDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.CustomActivityHundredInfoDto;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredApplyEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredSearchEntity;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredLoginView;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityHundredService {

    /**
     * Entry step that creates a participation.
     */
    void applyActivity(CustomActivityHundredAddEntity customActivityteNewEntity) throws ServiceException;

    /**
     * Paged form; getList takes the same search entity without a pager.
     */
    ResultWithPagerDto<CustomActivityHundredDto> pageList(CustomActivityHundredSearchEntity customActivityhundredSearchEntity) throws ServiceException;

    List<CustomActivityHundredDto> getList(CustomActivityHundredSearchEntity customActivityhundredSearchEntity) throws ServiceException;

    /**
     * Declares no checked exception.
     */
    CustomActivityHundredInfoDto getInfo(Long customId);

    List<CustomActivityHundredApplyInfoDto> activityLogin(Long customId);

    /**
     * applyTransform and applyRealization take the same apply entity type.
     */
    void applyTransform(CustomActivityHundredApplyEntity customActivityApplyEntity) throws ServiceException;

    void applyRealization(CustomActivityHundredApplyEntity customActivityApplyEntity) throws ServiceException;

    /**
     * May throw any Exception; transformApprove takes the same entity and may too.
     */
    void salesApprove(CustomActivityHundredApproveEntity customActivityApproveEntity) throws Exception;

    void transformApprove(CustomActivityHundredApproveEntity customActivityApproveEntity) throws Exception;

    void delete(CustomActivityHundredDeleteEntity customActivityApplyDeleteEntity) throws ServiceException;

    CustomActivityHundredDto searchSingle(Long id) throws ServiceException;

    /**
     * True or false for the customer; declares no checked exception.
     */
    boolean isParticipateActivity(Long customId);

    /**
     * View of one login of the customer; declares no checked exception.
     */
    CustomActivityHundredLoginView getActivityHundredLogin(Long customId, Long login);
}
