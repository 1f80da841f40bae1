/*
 * Backs the hundred agent VIP activity. It pages activity customers and looks up permitted and
 * active logins by customer. findOneMonthRealization builds a thirty-day closed-order summary for
 * one login, and updateRealization takes that same view type back to store the result. It also
 * reads trade views for a date window and platform, and lists every valid login.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredAgentVipTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredAgentView;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredAgentVipBalanceView;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredLoginView;
import com.crm.rely.backend.core.pojo.view.TradeView;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * findOneMonthRealization returns one view, so MyBatis throws TooManyResultsException if its
 * statement yields more than one row and returns null if it yields none. updateRealization returns
 * the number of rows it changed.
 */
@Repository
public interface CustomActivityHundredAgentVipMapper {
    /**
     * 获取统计
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    Integer countList(CustomActivityHundredAgentSearchEntity searchEntity);

    /**
     * 获取列表
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    List<CustomActivityHundredAgentView> pageList(CustomActivityHundredAgentSearchEntity searchEntity);

    //校验登入账号是否存活且属于该客户vip返佣资格
    List<CustomActivityHundredLoginView> selectPermit(@Param("customId") Long customId, @Param("login") Long login);

    //获取客户有效期内的有效登入账号
    List<CustomActivityHundredLoginView> getActivityLogin(@Param("customId") Long customId);

    //获取30天内的已平仓订单总结
    CustomActivityHundredAgentVipBalanceView findOneMonthRealization(Long login);

    //修改实现收益
    int updateRealization(CustomActivityHundredAgentVipBalanceView balanceView);

    //获取活动账户在活动有效期内交易量
    List<TradeView> getActivityLoginTradeViewByDateBtAndPlatform(@Param("startDate") Date startDate, @Param("endDate") Date endDate, @Param("platform") String platform);

    /**
     * Takes no filter, so which logins count as valid is decided inside the mapped statement
     * alone. No match gives an empty list.
     */
    List<CustomActivityHundredAgentVipTable> getAllValidLogin();
}
