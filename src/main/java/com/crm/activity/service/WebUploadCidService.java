package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.upload.WebUploadCidDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.upload.WebUploadCidAddEntity;
import com.crm.rely.backend.core.entity.web.upload.WebUploadCidDeleteEntity;
import com.crm.rely.backend.core.entity.web.upload.WebUploadCidSearchPageEntity;
import com.crm.rely.backend.core.entity.web.upload.WebUploadCidUpdateNumberEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * 推送消息服务接口
 *
 */
public interface WebUploadCidService {
    /**
     * 添加
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void add(WebUploadCidAddEntity entity) throws ServiceException;

    /**
     * 删除
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void delete(WebUploadCidDeleteEntity entity) throws ServiceException;

    /**
     * 修改数量
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void updateNumber(WebUploadCidUpdateNumberEntity entity) throws ServiceException;

    /**
     * 分页列表
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    ResultWithPagerDto<WebUploadCidDto> searchPageList(WebUploadCidSearchPageEntity entity) throws Exception;

    /**
     * 列表
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    BaseResultDto<List<WebUploadCidDto>> searchList(WebUploadCidSearchPageEntity entity) throws Exception;

    /**
     * 根据主键Id，进行单条查询
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    WebUploadCidDto searchSingle(SingleLongEntity entity) throws Exception;
}
