/*
 * Maps activity_dubai_exhibition for MyBatis. One inline query counts rows by email. countBySearch
 * gives the filtered total and listBySearch one page, both from the same search entity, so the
 * total and the rows agree only if their mapped statements filter alike.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.activity.ActivityDubaiExhibitionListSearchEntity;
import com.crm.rely.backend.core.pojo.table.ActivityDubaiExhibitionTable;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Component;

/**
 * 迪拜展览活动用户 Mapper 接口
 */
@Mapper
@Component
public interface ActivityDubaiExhibitionMapper {

    /**
     * Because count(id) always returns one row, the Integer is 0, not null, when no row has the
     * email. A null email also gives 0 under SQL comparison rules.
     */
    @Select("select count(id) from activity_dubai_exhibition where email=#{email}")
    Integer countByEmail(@Param("email") String email);

    /**
     * 列表查询总行数
     *
     * @param searchEntity 查询实体
     * @return
     */
    Integer countBySearch(ActivityDubaiExhibitionListSearchEntity searchEntity);

    /**
     * 列表分页查询
     *
     * @param searchEntity 查询实体
     * @return
     */
    List<ActivityDubaiExhibitionTable> listBySearch(ActivityDubaiExhibitionListSearchEntity searchEntity);
}
