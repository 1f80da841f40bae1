/*
 * Counts and pages the activity exceptional manager rows, returning raw table rows. The shared
 * search entity keeps the total and the page on the same filter.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.exceptional.manager.CustomActivityExceptionalManagerSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityExceptionalManagerTable;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityExceptionalManagerMapper {
    /**
     * 获取统计
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    Integer countList(CustomActivityExceptionalManagerSearchEntity searchEntity);

    /**
     * 获取列表
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    List<CustomActivityExceptionalManagerTable> pageList(CustomActivityExceptionalManagerSearchEntity searchEntity);
}
