/*
 * Reads two-percent-give activity views for paged listing, with one search entity type feeding
 * both the count and the page query.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveSearchEntity;
import com.crm.rely.backend.core.pojo.view.CustomActivityTwoPercentGiveView;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityTwoPercentGiveMapper {

    Integer countList(CustomActivityTwoPercentGiveSearchEntity searchEntity);

    List<CustomActivityTwoPercentGiveView> pageList(CustomActivityTwoPercentGiveSearchEntity searchEntity);
}
