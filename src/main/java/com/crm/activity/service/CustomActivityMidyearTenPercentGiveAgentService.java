/*
 * Declares saving, paged search, deletion, single lookup and a stamp check for agent entries of
 * the midyear give activity, with every method reporting failure through ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.midyear.ten.percent.give.agent.CustomActivityMidyearTenPercentGiveAgentDto;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.agent.CustomActivityMidyearTenPercentGiveAgentAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.agent.CustomActivityMidyearTenPercentGiveAgentDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.agent.CustomActivityMidyearTenPercentGiveAgentSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface CustomActivityMidyearTenPercentGiveAgentService {
    void save(CustomActivityMidyearTenPercentGiveAgentAddEntity addEntity)throws ServiceException;

    ResultWithPagerDto<CustomActivityMidyearTenPercentGiveAgentDto> pageList(CustomActivityMidyearTenPercentGiveAgentSearchEntity searchEntity) throws ServiceException;

    void delete(CustomActivityMidyearTenPercentGiveAgentDeleteEntity deleteEntity) throws ServiceException;

    /**
     * Returns the same DTO type as the items in the page that pageList returns.
     */
    CustomActivityMidyearTenPercentGiveAgentDto searchSingle(Long id) throws ServiceException;

    /**
     * Returns a boolean for an id; the no-worries service declares a verifyStamp method with the
     * same signature.
     */
    boolean verifyStamp(Long id) throws ServiceException;
}
