package com.crm.activity.service;

import com.crm.rely.backend.core.dto.web.video.tag.WebVideoTagDto;
import com.crm.rely.backend.core.entity.web.video.tag.WebVideoTagSaveEntity;
import com.crm.rely.backend.core.pojo.table.WebVideoTagTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * （音视频关键字）服务接口
 *
 */
public interface WebVideoTagService {
    /**
     * 根据音视频id，获取其关键字列表
     *
     * @param videoId 音视频编号
     * @throws ServiceException 处理过程发生的异常
     */
    List<WebVideoTagDto> getByVideoId(Long videoId) throws ServiceException;

    /**
     * 保存
     *
     * @param entities 请求实体lists
     * @param videoId  音视频编号
     * @throws ServiceException 处理过程发生的异常
     */
    void save(List<WebVideoTagSaveEntity> entities, Long videoId) throws ServiceException;

    /**
     * 删除
     *
     * @param videoIds 音视频编号
     * @throws ServiceException 处理过程发生的异常
     */
    void delete(List<Long> videoIds) throws ServiceException;

    /**
     * 根据音视频id，获取其关键字列表
     *
     * @param videoIds 音视频编号
     * @throws ServiceException 处理过程发生的异常
     */
    List<WebVideoTagTable> getByVideoIdIn(List<Long> videoIds) throws ServiceException;
}
