package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.hundred.comment.CustomActivityHundredCommentSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredCommentTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 百日赢家代理评估表
 * 
 *
 */
@Repository
public interface CustomActivityHundredCommentMapper {

    /**
     * 前台查询分页数据
     * 
     * @param entity entity
     * @return List<CustomActivityHundredCommentTable>
     */
    List<CustomActivityHundredCommentTable> selectList(CustomActivityHundredCommentSearchEntity entity);

    /**
     * 前台查询总记录数
     * 
     * @param entity entity
     * @return int
     */
    int selectCount(CustomActivityHundredCommentSearchEntity entity);

    /**
     * 通过百日赢家ID列表查询评估
     * 
     * @param hundredIds hundredIds
     * @return CustomActivityHundredCommentTable list
     */
    List<CustomActivityHundredCommentTable> selectListByHundredIds(@Param("hundredIds") List<Long> hundredIds);

}
