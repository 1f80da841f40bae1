package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.CustomGetCidDto;
import com.crm.rely.backend.core.dto.web.notice.WebNoticeDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.notice.WebNoticeAddEntity;
import com.crm.rely.backend.core.entity.web.notice.WebNoticeSearchPageEntity;
import com.crm.rely.backend.core.pojo.table.WebNoticeTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * 消息请求接口
 *
 */
public interface WebNoticeService {
    /**
     * 新增
     *
     * @param entity 请求实体
     * @param cids   消息推送者Id
     * @throws ServiceException 处理过程发生的异常
     */
    WebNoticeTable add(WebNoticeAddEntity entity, List<CustomGetCidDto> cids) throws ServiceException, InterruptedException;

    /**
     * 分页列表
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    ResultWithPagerDto<WebNoticeDto> searchPageList(WebNoticeSearchPageEntity entity) throws Exception;

    /**
     * 根据主键Id，进行单条查询
     *
     * @param entity 通用长整形请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    WebNoticeDto searchSingle(SingleLongEntity entity) throws Exception;
}
