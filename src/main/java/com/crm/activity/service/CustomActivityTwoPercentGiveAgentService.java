package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.two.percent.give.agent.CustomActivityTwoPercentGiveAgentDto;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.agent.CustomActivityTwoPercentGiveAgentAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.agent.CustomActivityTwoPercentGiveAgentDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.agent.CustomActivityTwoPercentGiveAgentSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

/**
 * Every method declares the checked ServiceException, so callers must catch or rethrow it.
 * searchSingle is keyed by a loginId rather than a record id, so the lookup is per user.
 * verifyStamp takes both an agentId and a loginId and returns a primitive boolean, so the result
 * is never null.
 */
public interface CustomActivityTwoPercentGiveAgentService {

    /**
     * 新增或者审核记录
     * @param addEntity    入参
     * @throws ServiceException
     */
    void save(CustomActivityTwoPercentGiveAgentAddEntity addEntity) throws ServiceException;

    /**
     * 分页查询ctp记录
     * @param searchEntity    入参
     * @return ResultWithPagerDto<CustomActivityTwoPercentGiveAgentDto>
     * @throws ServiceException
     */
    ResultWithPagerDto<CustomActivityTwoPercentGiveAgentDto> pageList(CustomActivityTwoPercentGiveAgentSearchEntity searchEntity) throws ServiceException;

    /**
     * 覆核
     * @param agentDeleteEntity    入参
     * @throws ServiceException
     */
    void delete(CustomActivityTwoPercentGiveAgentDeleteEntity agentDeleteEntity) throws ServiceException;

    /**
     * 查询单个审核记录
     *
     * @param loginId    入参
     * @return CustomActivityTwoPercentGiveAgentDto
     * @throws ServiceException
     */
    CustomActivityTwoPercentGiveAgentDto searchSingle(Long loginId) throws ServiceException;

    /**
     * 验证是否重复盖章
     * @param agentId agentId
     * @param loginId loginId
     * @return boolean
     * @throws ServiceException ServiceException
     */
    boolean verifyStamp (Long agentId, Long loginId) throws ServiceException;
}
