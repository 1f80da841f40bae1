/*
 * Fetches the requite activity configuration rows in force on the current date. The date test sits
 * in the mapped statement, so the method takes no argument.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.pojo.table.ActivityRequiteConfigTable;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface ActivityRequiteConfigMapper {
    /**
     * 根据当前日期查询活动配置
     * @return
     */
    List<ActivityRequiteConfigTable> getConfigByDate();
}
