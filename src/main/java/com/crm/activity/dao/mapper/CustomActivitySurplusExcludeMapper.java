package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusExcludeSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivitySurplusExcludeTable;

import java.util.List;

/**
 * @Description 会员迁库金活动排除
 */
public interface CustomActivitySurplusExcludeMapper {

    /**
     * 根据查询条件，得到集合总数
     * @param entity 查询条件
     * @return 集合总数
     */
    Integer countList(CustomActivitySurplusExcludeSearchEntity entity);

    /**
     * 根据查询条件获取分页集合
     * @param entity 查询条件
     * @return 集合
     */
    List<CustomActivitySurplusExcludeTable> pageList(CustomActivitySurplusExcludeSearchEntity entity);
}
