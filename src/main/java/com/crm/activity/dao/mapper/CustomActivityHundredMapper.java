package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredSearchEntity;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredBalanceView;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredLoginView;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredView;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 百日赢家报名表
 * 
 */
@Repository
public interface CustomActivityHundredMapper {
    /**
     * 后台列表总记录数
     * 
     * @param entity entity
     * @return int
     */
    Integer countList(CustomActivityHundredSearchEntity entity);

    /**
     * 后台分页数据列表
     * 
     * @param entity entity
     * @return List
     */
    List<CustomActivityHundredView> pageList(CustomActivityHundredSearchEntity entity);

    /**
     * 根据客户ID和登陆账号LOGIN查询
     * 
     * @param customId customId
     * @param login login
     * @return CustomActivityHundredLoginView list
     */
    List<CustomActivityHundredLoginView> selectPermit(@Param("customId") Long customId, @Param("login") Long login);

    /**
     * 所有填写了MT账号的报名用户
     * 
     * @param customId customId
     * @return CustomActivityHundredLoginView
     */
    List<CustomActivityHundredLoginView> getActivityLogin(@Param("customId") Long customId);

    /**
     * 查询七天百日赢家完结状态
     * 
     * @return CustomActivityHundredBalanceView
     */
    List<CustomActivityHundredBalanceView> findSevenDayActivityEnd();

    /**
     * 查询七天百日盈利完结状态
     * 
     * @return CustomActivityHundredBalanceView
     */
    List<CustomActivityHundredBalanceView> findOneMonthRealizationEnd();

    /**
     * 查询七天百日赢家奖励完结状态
     * 
     * @return CustomActivityHundredBalanceView
     */
    List<CustomActivityHundredBalanceView> findSevenDayActivityTransform();

    /**
     * 按ID查询七天百日赢家奖励完结状态
     *
     * @param id id
     * @return CustomActivityHundredBalanceView
     */
    CustomActivityHundredBalanceView findSevenDayActivityTransformById(Long id);

    /**
     * 查询七天百日赢家奖励完结状态
     * 
     * @return CustomActivityHundredBalanceView list
     */
    List<CustomActivityHundredBalanceView> findOneMonthRealization();

    /**
     * 更新已完结七天百日赢家
     *
     * @param balance balance
     * @return int 影响行数
     */
    int updateTransform(CustomActivityHundredBalanceView balance);

    /**
     * 更新已完结七天百日盈利
     *
     * @param balance balance
     * @return int 影响行数
     */
    int updateRealization(CustomActivityHundredBalanceView balance);
}
