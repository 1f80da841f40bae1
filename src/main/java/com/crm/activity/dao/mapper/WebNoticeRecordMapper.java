package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordSearchPageEntity;
import com.crm.rely.backend.core.pojo.table.WebNoticeRecordTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 通知发布记录
 * WebNoticeRecordMapper
 *
 */
@Repository
public interface WebNoticeRecordMapper {

    /**
     * 获取总记录数
     * @param entity entity
     * @return int
     */
    Integer countList(WebNoticeRecordSearchPageEntity entity);

    /**
     * 分页列表数据 面板数据
     * @param entity entity
     * @return  list
     */
    List<WebNoticeRecordTable> pageList(WebNoticeRecordSearchPageEntity entity);

}
