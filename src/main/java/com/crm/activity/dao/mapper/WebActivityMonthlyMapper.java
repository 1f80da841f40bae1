/*
 * MyBatis mapper for monthly activities: a count and a page query over one search entity, a
 * findActivityByDate with no arguments, and a lookup by start month.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.activity.monthly.WebActivityMonthlySearchEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityMonthlyTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface WebActivityMonthlyMapper {
    Integer countList(WebActivityMonthlySearchEntity entity);

    List<WebActivityMonthlyTable> pageList(WebActivityMonthlySearchEntity entity);

    WebActivityMonthlyTable findActivityByDate();

    WebActivityMonthlyTable findActivityByStartDate(@Param("ym") String ym);
}
