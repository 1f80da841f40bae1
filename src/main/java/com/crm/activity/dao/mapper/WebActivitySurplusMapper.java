/*
 * MyBatis mapper for surplus activities: countList and pageList share one search entity, and
 * findActivityByDate takes no arguments and returns a single table row.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.activity.surplus.WebActivitySurplusSearchEntity;
import com.crm.rely.backend.core.pojo.table.WebActivitySurplusTable;

import java.util.List;

public interface WebActivitySurplusMapper {
    Integer countList(WebActivitySurplusSearchEntity entity);

    List<WebActivitySurplusTable> pageList(WebActivitySurplusSearchEntity entity);

    WebActivitySurplusTable findActivityByDate();
}
