package com.crm.activity.service;

import com.crm.rely.backend.core.dto.web.activity.tag.WebActivityTagDto;
import com.crm.rely.backend.core.entity.web.activity.tag.WebActivityTagSaveEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityTagTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * （会议和培训关键字）服务接口
 *
 */
public interface WebActivityTagService {
    /**
     * 根据会议和培训id，获取其关键字列表
     *
     * @param activityId 会议和培训编号
     * @throws ServiceException 处理过程发生的异常
     */
    List<WebActivityTagDto> getByActivityId(Long activityId) throws ServiceException;

    /**
     * 根据会议和培训id，获取其关键字列表
     *
     * @param activityIds 会议和培训编号
     * @throws ServiceException 处理过程发生的异常
     */
    List<WebActivityTagTable> getByActivityIdIn(List<Long> activityIds) throws ServiceException;

    /**
     * 保存
     *
     * @param entities   请求实体lists
     * @param activityId 会议和培训编号
     * @throws ServiceException 处理过程发生的异常
     */
    void save(List<WebActivityTagSaveEntity> entities, Long activityId) throws ServiceException;

    /**
     * 删除
     *
     * @param activityIds 会议和培训编号
     * @throws ServiceException 处理过程发生的异常
     */
    void delete(List<Long> activityIds) throws ServiceException;
}
