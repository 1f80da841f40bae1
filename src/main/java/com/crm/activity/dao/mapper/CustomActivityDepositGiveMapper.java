/*
 * Queries deposit give participation. countList and pageList read one search entity to produce a
 * total and one page of views, and countActivityGiveByLogin counts rows for one login and activity
 * id pair.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveSearchEntity;
import com.crm.rely.backend.core.pojo.view.CustomGiveActivityDepositView;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityDepositGiveMapper {
    /**
     * 获取统计
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    Integer countList(CustomActivityDepositGiveSearchEntity searchEntity);

    /**
     * 获取列表
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    List<CustomGiveActivityDepositView> pageList(CustomActivityDepositGiveSearchEntity searchEntity);

    /**
     * 根据登入账号查询出礼金参与活动个数
     */
    Integer countActivityGiveByLogin(@Param("login") Long login, @Param("activityId") Long activityId);
}
