package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.video.WebVideoSearchListEntity;
import com.crm.rely.backend.core.pojo.table.WebVideoTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Video list queries. countList must apply the same filters as pageList so the page total matches.
 */
@Repository
public interface WebVideoMapper {

    /**
     * 前台列表总记录数
     *
     * @param entity t
     * @return int
     */
    Integer countList(WebVideoSearchListEntity entity);

    /**
     * 数据列表
     *
     * @param entity entity
     * @return List
     */
    List<WebVideoTable> pageList(WebVideoSearchListEntity entity);

}
