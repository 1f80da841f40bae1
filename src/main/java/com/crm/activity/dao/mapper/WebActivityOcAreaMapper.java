/*
 * MyBatis mapper with a pair of queries, an Integer countList and a pageList of table rows, both
 * driven by the same search entity.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAreaSearchEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityOcAreaTable;

import java.util.List;

/**
 * @Description 按区域大区累计出金配置
 */
public interface WebActivityOcAreaMapper {
    Integer countList(WebActivityOcAreaSearchEntity entity);

    List<WebActivityOcAreaTable> pageList(WebActivityOcAreaSearchEntity entity);
}
