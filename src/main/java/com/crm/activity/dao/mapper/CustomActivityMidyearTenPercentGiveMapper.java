/*
 * Counts and pages midyear ten percent give entries as CustomActivityMidyearTenPercentGiveView
 * rows. The same search entity filters both queries, so the total matches the set being paged.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveSearchEntity;
import com.crm.rely.backend.core.pojo.view.CustomActivityMidyearTenPercentGiveView;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityMidyearTenPercentGiveMapper {
    /**
     * 获取统计
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    Integer countList(CustomActivityMidyearTenPercentGiveSearchEntity searchEntity);

    /**
     * 获取列表
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    List<CustomActivityMidyearTenPercentGiveView> pageList(CustomActivityMidyearTenPercentGiveSearchEntity searchEntity);
}
