package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.CustomGetCidDto;
import com.crm.rely.backend.core.dto.web.upload.detail.WebUploadCidDetailDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.upload.WebUploadCidDeleteEntity;
import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailAddEntity;
import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailDeleteEntity;
import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailSearchGetEmailEntity;
import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailSearchPageEntity;
import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * 推送消息服务接口
 *
 */
public interface WebUploadCidDetailService {
    /**
     * 添加
     *
     * @param entities 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    Integer add(List<WebUploadCidDetailAddEntity> entities) throws ServiceException;

    /**
     * 编辑
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void update(WebUploadCidDetailUpdateEntity entity) throws ServiceException;

    /**
     * 删除
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void delete(WebUploadCidDetailDeleteEntity entity) throws ServiceException;

    /**
     * 删除
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void delete(WebUploadCidDeleteEntity entity) throws ServiceException;

    /**
     * 列表
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    List<CustomGetCidDto> getEmailList(WebUploadCidDetailSearchGetEmailEntity entity) throws Exception;

    /**
     * 分页列表
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    ResultWithPagerDto<WebUploadCidDetailDto> searchPageList(WebUploadCidDetailSearchPageEntity entity) throws Exception;

    /**
     * 根据主键Id，进行单条查询
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    WebUploadCidDetailDto searchSingle(SingleLongEntity entity) throws Exception;
}
