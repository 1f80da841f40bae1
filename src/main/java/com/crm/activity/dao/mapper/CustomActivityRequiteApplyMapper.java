/*
 * Counts and pages requite applications as raw table rows through one search entity.
 * getNotEndRequiteApply lists applications that have not ended.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.requite.CustomActivityRequiteApplySearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityRequiteApplyTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * getNotEndRequiteApply takes no arguments, so what counts as not ended is fixed in its mapped
 * SQL. When every application has ended it returns an empty list, not null.
 */
@Repository
public interface CustomActivityRequiteApplyMapper {
    /**
     * 获取统计
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    Integer countList(CustomActivityRequiteApplySearchEntity searchEntity);

    /**
     * 获取列表
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    List<CustomActivityRequiteApplyTable> pageList(CustomActivityRequiteApplySearchEntity searchEntity);

    /**
     * 获取未结束的申请
     */
    List<CustomActivityRequiteApplyTable> getNotEndRequiteApply();
}
