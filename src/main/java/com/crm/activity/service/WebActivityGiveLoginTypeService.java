package com.crm.activity.service;

import com.crm.rely.backend.core.dto.web.activity.give.type.WebActivityGiveLoginTypeDto;
import com.crm.rely.backend.core.entity.web.activity.give.type.WebActivityGiveLoginTypeSaveEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityGiveLoginTypeTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * This service has the same shape as the agent service. existByLoginType takes both loginType and
 * activityId as Long and returns a primitive boolean. getByActivityId returns DTOs, while
 * getByActivityIdIn returns table rows for a list of ids. save binds a List of entities to one
 * activityId.
 */
public interface WebActivityGiveLoginTypeService {

    /**
     * 根据gie表id获取loginType列表
     *
     * @param activityId activityId
     * @return List<WebActivityGiveLoginTypeDto>
     * @throws ServiceException ServiceException
     */
    List<WebActivityGiveLoginTypeDto> getByActivityId(Long activityId) throws ServiceException;

    /**
     * 判断loginType配置是否存在
     *
     * @param loginType loginType
     * @param activityId activityId
     * @return boolean
     * @throws ServiceException ServiceException
     */
    boolean existByLoginType(Long loginType, Long activityId) throws ServiceException;

    /**
     * 根据gie表ids获取loginType列表
     *
     * @param activityIds activityIds
     * @return List<WebActivityGiveLoginTypeTable>
     * @throws ServiceException ServiceException
     */
    List<WebActivityGiveLoginTypeTable> getByActivityIdIn(List<Long> activityIds) throws ServiceException;

    /**
     * 保存配置
     *
     * @param saveEntities saveEntities
     * @param activityId   优惠活动给id
     * @throws ServiceException ServiceException
     */
    void save(List<WebActivityGiveLoginTypeSaveEntity> saveEntities, Long activityId) throws ServiceException;

    /**
     * 删除配置
     *
     * @param ids ids
     * @throws ServiceException ServiceException
     */
    void delete(List<Long> ids) throws ServiceException;

}
