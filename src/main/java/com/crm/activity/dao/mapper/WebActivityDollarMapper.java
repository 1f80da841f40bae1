/*
 * MyBatis mapper for dollar activities: countList gives an Integer and pageList gives table rows
 * for the same search entity, and findActivityByDate takes no arguments.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.activity.dollar.WebActivityDollarSearchEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityDollarTable;

import java.util.List;

public interface WebActivityDollarMapper {
    Integer countList(WebActivityDollarSearchEntity entity);

    List<WebActivityDollarTable> pageList(WebActivityDollarSearchEntity entity);

    WebActivityDollarTable findActivityByDate();
}
