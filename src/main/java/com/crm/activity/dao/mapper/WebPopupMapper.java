package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.popup.WebPopupSearchListEntity;
import com.crm.rely.backend.core.pojo.table.WebPopupTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Paged popup queries. countList and pageList share one search entity, so their filters must stay
 * aligned.
 */
@Repository
public interface WebPopupMapper {

    /**
     * 前台列表总记录数
     * @param entity entity
     * @return int
     */
    Integer countList(WebPopupSearchListEntity entity);

    /**
     * 数据列表
     * @param entity entity
     * @return List
     */
    List<WebPopupTable> pageList(WebPopupSearchListEntity entity);
}
