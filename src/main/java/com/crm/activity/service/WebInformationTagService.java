package com.crm.activity.service;

import com.crm.rely.backend.core.dto.web.information.tag.WebInformationTagDto;
import com.crm.rely.backend.core.entity.web.information.tag.WebInformationTagSaveEntity;
import com.crm.rely.backend.core.pojo.table.WebInformationTagTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * （融资资讯关键字）服务接口
 *
 */
public interface WebInformationTagService {
    /**
     * 根据融资资讯id，获取其关键字列表
     *
     * @param informationId 融资资讯编号
     * @throws ServiceException 处理过程发生的异常
     */
    List<WebInformationTagDto> getByInformationId(Long informationId) throws ServiceException;

    /**
     * 保存
     *
     * @param entities      请求实体lists
     * @param informationId 融资资讯编号
     * @throws ServiceException 处理过程发生的异常
     */
    void save(List<WebInformationTagSaveEntity> entities, Long informationId) throws ServiceException;

    /**
     * 删除
     *
     * @param informationIds 融资资讯编号
     * @throws ServiceException 处理过程发生的异常
     */
    void delete(List<Long> informationIds) throws ServiceException;

    /**
     * 根据融资资讯id，获取其关键字列表
     *
     * @param informationIds 融资资讯编号
     * @throws ServiceException 处理过程发生的异常
     */
    List<WebInformationTagTable> getByInformationIdIn(List<Long> informationIds) throws ServiceException;
}
