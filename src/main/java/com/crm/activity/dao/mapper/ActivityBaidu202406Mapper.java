/*
 * Maps the activity_baidu_202406 table for MyBatis. An inline email count works as a duplicate
 * check, and a count-and-page pair share one search entity. That pair carries no SQL here, so
 * MyBatis looks up mapped statements by method name.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.activity.baidu.ActivityBaidu202406ListSearchEntity;
import com.crm.rely.backend.core.pojo.table.ActivityBaidu202406Table;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Component;

/**
 * 百度 202406 活动参与用户 Mapper 接口
 */
@Mapper
@Component
public interface ActivityBaidu202406Mapper {

    /**
     * #{email} is bound as a prepared-statement parameter. count(id) always yields one row, e.g. 0
     * before a sign-up and 1 after it. A null email gives 0, because email = NULL is never true.
     */
    @Select("select count(id) from activity_baidu_202406 where email=#{email}")
    Integer countByEmail(@Param("email") String email);

    /**
     * 列表查询总行数
     *
     * @param searchEntity 查询实体
     * @return
     */
    Integer countBySearch(ActivityBaidu202406ListSearchEntity searchEntity);

    /**
     * 列表分页查询
     *
     * @param searchEntity 查询实体
     * @return
     */
    List<ActivityBaidu202406Table> listBySearch(ActivityBaidu202406ListSearchEntity searchEntity);
}
