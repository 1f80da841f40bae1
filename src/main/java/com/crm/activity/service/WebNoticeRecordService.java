package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.notice.record.WebNoticeRecordDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordAddEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordReadEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordSearchPageEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * 服务接口
 *
 */
public interface WebNoticeRecordService {
    /**
     * 批量新增
     *
     * @param entities 消息推送请求列表
     * @throws ServiceException 处理过程发生的异常
     */
    void add(List<WebNoticeRecordAddEntity> entities) throws ServiceException, InterruptedException;

    /**
     * 写入消息记录（新增）
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void add(WebNoticeRecordAddEntity entity) throws ServiceException;

    /**
     * 分页列表
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    ResultWithPagerDto<WebNoticeRecordDto> searchPageList(WebNoticeRecordSearchPageEntity entity) throws Exception;

    /**
     * 根据主键Id，进行单条查询
     *
     * @param entity 通用长整形请求实体
     * @param customId 客户ID
     * @throws ServiceException 处理过程发生的异常
     */
    WebNoticeRecordDto searchSingle(SingleLongEntity entity, Long customId) throws Exception;

    /**
     * 获取阅读数量
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    Integer countRead(WebNoticeRecordSearchPageEntity entity) throws Exception;

    /**
     * 阅读消息
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void read(WebNoticeRecordReadEntity entity) throws Exception;
}
