package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.video.WebVideoSearchDto;
import com.crm.rely.backend.core.entity.web.video.WebVideoAddEntity;
import com.crm.rely.backend.core.entity.web.video.WebVideoDeleteEntity;
import com.crm.rely.backend.core.entity.web.video.WebVideoSearchListEntity;
import com.crm.rely.backend.core.entity.web.video.WebVideoUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebVideoTable;
import com.crm.rely.backend.exception.ServiceException;

import org.springframework.web.multipart.MultipartFile;

/**
 * 服务接口
 *
 */
public interface WebVideoService {
    /**
     * 根据主键Id，进行单条查询
     *
     * @param id 音视频的主键Id
     * @throws ServiceException 处理过程发生的异常
     */
    BaseResultDto<WebVideoSearchDto> searchSingle(Long id) throws ServiceException;

    /**
     * 根据主键Id，进行单条查询
     *
     * @param id 音视频的主键Id
     * @throws ServiceException 处理过程发生的异常
     */
    WebVideoTable getById(Long id) throws ServiceException;

    /**
     * 分页列表
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    ResultWithPagerDto<WebVideoSearchDto> pageSearchList(WebVideoSearchListEntity entity) throws ServiceException;

    /**
     * 添加
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void add(WebVideoAddEntity entity) throws ServiceException;

    /**
     * 编辑
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void update(WebVideoUpdateEntity entity) throws ServiceException;

    /**
     * 删除
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void delete(WebVideoDeleteEntity entity) throws ServiceException;

    /**
     * 验证文件是否合法
     *
     * @param file 上传的文件
     * @throws ServiceException 处理过程发生的异常
     */
    void validated(MultipartFile file) throws ServiceException;

    /**
     * 验证视频文件是否合法
     *
     * @param file 上传的文件
     * @throws ServiceException 处理过程发生的异常
     */
    void validatedVideo(MultipartFile file) throws ServiceException;

    /**
     * 上传文件
     *
     * @param file 上传的文件
     * @return 上传成功的文件路径
     * @throws ServiceException 处理过程发生的异常
     */
    String uploadFile(MultipartFile file) throws Exception;
}
