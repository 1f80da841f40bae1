/*
 * Backs the no worries activity. It pages activity entries as views, checks whether a login is
 * permitted for a customer, and lists a customer's active logins. findSevenDayActivityEnd gathers
 * balance views for accounts whose activity ended seven days ago, and updateCompensates saves a
 * list of those same views.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.no.worries.CustomActivityNoWorriesSearchEntity;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredLoginView;
import com.crm.rely.backend.core.pojo.view.CustomActivityNoWorriesBalanceView;
import com.crm.rely.backend.core.pojo.view.CustomActivityNoWorriesLoginView;
import com.crm.rely.backend.core.pojo.view.CustomActivityNoWorriesView;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * selectPermit returns CustomActivityHundredLoginView, shared with the hundred agent mappers.
 * updateCompensates takes an unnamed List, so its SQL sees it as list or collection, and its int
 * result is the affected-row count MyBatis reports.
 */
@Repository
public interface CustomActivityNoWorriesMapper {
    /**
     * 获取统计
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    Integer countList(CustomActivityNoWorriesSearchEntity searchEntity);

    /**
     * 获取列表
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    List<CustomActivityNoWorriesView> pageList(CustomActivityNoWorriesSearchEntity searchEntity);

    //校验登入账号是否存活且属于该客户vip返佣资格
    List<CustomActivityHundredLoginView> selectPermit(@Param("customId") Long customId, @Param("login") Long login);

    //获取客户有效期内的有效登入账号
    List<CustomActivityNoWorriesLoginView> getActivityLogin(@Param("customId") Long customId);

    /**
     * 获取活动结束满七天的账户列表
     */
    List<CustomActivityNoWorriesBalanceView> findSevenDayActivityEnd();

    /**
     * 保存活动执行结果
     */
    int updateCompensates(List<CustomActivityNoWorriesBalanceView> balanceViews);
}
