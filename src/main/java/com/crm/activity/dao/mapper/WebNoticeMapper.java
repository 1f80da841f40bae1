package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.notice.WebNoticeSearchPageEntity;
import com.crm.rely.backend.core.pojo.table.WebNoticeTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 官网通知维护表
 * WebNoticeMapper
 * 
 *
 */
@Repository
public interface WebNoticeMapper {

    /**
     * 查询总记录数
     * 
     * @param entity entity
     * @return int
     */
    Integer countList(WebNoticeSearchPageEntity entity);

    /**
     * 分页数据列表
     * 
     * @param entity entity
     * @return List
     */
    List<WebNoticeTable> pageList(WebNoticeSearchPageEntity entity);
}
