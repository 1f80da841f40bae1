package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityGiveTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityGiveView;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityGiveMapper {
    /**
     * 查询总行数
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    Integer countList(CustomActivityGiveSearchEntity searchEntity);

    /**
     * 列表查询
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    List<CustomActivityGiveView> pageList(CustomActivityGiveSearchEntity searchEntity);

    /**
     * 根据登入账号查询出礼金参与活动个数
     */
    Integer countActivityGiveByLogin(@Param("login") Long login, @Param("activityId") Long activityId);

    /**
     * The customer's newest give row, or null.
     */
    CustomActivityGiveTable getLastFirstByCustomId(@Param("customId") Long customId);

    /**
     * The cIds of the customers who joined the give activity between the dates.
     */
    List<Long> getCIdByActivityCustom(@Param("startDate") Date startDate, @Param("endDate") Date endDate);
}
