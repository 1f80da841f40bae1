/*
 * Reads CustomActivityPercentageGiveView rows with one search entity: countList gives the total
 * and pageList gives the rows of one page, so callers pass the same entity to both.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveSearchEntity;
import com.crm.rely.backend.core.pojo.view.CustomActivityPercentageGiveView;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityPercentageGiveMapper {

    /**
     * 前台列表总记录数
     * @param entity t
     * @return int
     */
    Integer countList(CustomActivityPercentageGiveSearchEntity entity);

    /**
     * 后台分页列表
     * @param entity t
     * @return List
     */
    List<CustomActivityPercentageGiveView> pageList(CustomActivityPercentageGiveSearchEntity entity);

}
