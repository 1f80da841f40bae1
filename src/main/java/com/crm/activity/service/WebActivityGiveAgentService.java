package com.crm.activity.service;

import com.crm.rely.backend.core.dto.web.activity.give.agent.WebActivityGiveAgentDto;
import com.crm.rely.backend.core.entity.web.activity.give.agent.WebActivityGiveAgentSaveEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityGiveAgentTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * existByLoginType takes the activityId as a String here, while every other method takes activity
 * ids as Long, so callers must convert. getByActivityId returns DTOs, while getByActivityIdIn
 * takes a list of ids and returns table rows. save binds a List of entities to one activityId, and
 * delete takes a List of ids.
 */
public interface WebActivityGiveAgentService {

    /**
     * 根据gie表id获取agent列表
     *
     * @param activityId activityId
     * @return List<WebActivityGiveAgentDto>
     * @throws ServiceException ServiceException
     */
    List<WebActivityGiveAgentDto> getByActivityId(Long activityId) throws ServiceException;

    /**
     * 判断agent配置是否存在
     *
     * @param agentId agentId
     * @param activityId activityId
     * @return boolean
     * @throws ServiceException ServiceException
     */
    boolean existByLoginType(Long agentId, String activityId) throws ServiceException;

    /**
     * 根据gie表ids获取agent列表
     *
     * @param activityIds activityIds
     * @return List<WebActivityGiveAgentTable>
     * @throws ServiceException ServiceException
     */
    List<WebActivityGiveAgentTable> getByActivityIdIn(List<Long> activityIds) throws ServiceException;

    /**
     * 保存配置
     *
     * @param saveEntities saveEntities
     * @param activityId   优惠活动给id
     * @throws ServiceException ServiceException
     */
    void save(List<WebActivityGiveAgentSaveEntity> saveEntities, Long activityId) throws ServiceException;

    /**
     * 删除配置
     *
     * @param ids ids
     * @throws ServiceException ServiceException
     */
    void delete(List<Long> ids) throws ServiceException;

}
