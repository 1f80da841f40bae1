/*
 * Declares the operations for one activity's applications: applying, paged and unpaged search,
 * details, per-login info, realization requests and their approval, deletion, cancellation,
 * participation and verification checks, and a configuration read. Most methods declare
 * ServiceException, but activityLogin, isParticipateActivity and getActivityNoWorriesLogin declare
 * no checked exception, and realizationApprove declares the broader Exception.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.no.worries.CustomActivityNoWorriesApplyInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.no.worries.CustomActivityNoWorriesDto;
import com.crm.rely.backend.core.dto.custom.activity.no.worries.CustomActivityNoWorriesInfoDto;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesApplyEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesSearchEntity;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredLoginView;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityNoWorriesService {
    void applyActivity(CustomActivityNoWorriesAddEntity addEntity) throws ServiceException;

    ResultWithPagerDto<CustomActivityNoWorriesDto> pageList(CustomActivityNoWorriesSearchEntity searchEntity) throws ServiceException;

    List<CustomActivityNoWorriesDto> getList(CustomActivityNoWorriesSearchEntity searchEntity) throws ServiceException;

    CustomActivityNoWorriesInfoDto getInfo(Long id) throws ServiceException;

    /**
     * Declares no checked exception, unlike the neighbouring lookups, so callers need no catch
     * block for it.
     */
    List<CustomActivityNoWorriesApplyInfoDto> activityLogin(Long id);

    void applyRealization(CustomActivityNoWorriesApplyEntity applyEntity) throws ServiceException;

    /**
     * Declares plain Exception, so callers must handle any checked exception and not only
     * ServiceException.
     */
    void realizationApprove(CustomActivityNoWorriesApproveEntity approveEntity) throws Exception;

    void delete(CustomActivityNoWorriesDeleteEntity deleteEntity) throws ServiceException;

    CustomActivityNoWorriesDto searchSingle(Long id) throws ServiceException;

    void cancel(Long id) throws ServiceException;

    boolean isParticipateActivity(Long loginId);

    /**
     * Takes the login id first and the activity id second, the reverse of getActivityHundredLogin
     * in the agent services, although it returns the same CustomActivityHundredLoginView type.
     */
    CustomActivityHundredLoginView getActivityNoWorriesLogin(Long loginId, Long activityId);

    /**
     * verify takes an activity id and a login id, while verifyOtherActivity and verifyStamp take
     * one id each, and all three return a boolean.
     */
    boolean verify(Long activityId, Long loginId) throws ServiceException;

    boolean verifyOtherActivity(Long id) throws ServiceException;

    boolean verifyStamp(Long id) throws ServiceException;

    CustomActivityNoWorriesConfigEntity getActivityConfig() throws ServiceException;
}
