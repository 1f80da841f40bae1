/*
 * Counts and pages the reason rows of exceptional manager entries.
 * CustomActivityExceptionalManagerReasonSearchListEntity is the single filter for both queries,
 * and each returns raw table rows.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.exceptional.manager.reason.CustomActivityExceptionalManagerReasonSearchListEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityExceptionalManagerReasonTable;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityExceptionalManagerReasonMapper {
    /**
     * 获取统计
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    Integer countList(CustomActivityExceptionalManagerReasonSearchListEntity searchEntity);

    /**
     * 获取列表
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    List<CustomActivityExceptionalManagerReasonTable> pageList(CustomActivityExceptionalManagerReasonSearchListEntity searchEntity);
}
