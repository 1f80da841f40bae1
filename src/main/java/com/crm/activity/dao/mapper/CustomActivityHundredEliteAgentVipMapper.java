/*
 * Backs the hundred elite agent VIP activity with the same flow as the non-elite mapper. It pages
 * customers, checks permitted logins, and lists active logins. findOneMonthRealization builds a
 * thirty-day closed-order summary per login, and updateRealization writes that summary type back.
 * It also reads trade views for a date window and platform, and lists valid logins.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredEliteAgentVipTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredAgentView;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredEliteAgentVipBalanceView;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredLoginView;
import com.crm.rely.backend.core.pojo.view.TradeView;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * pageList returns CustomActivityHundredAgentView, the same view type the non-elite mapper pages
 * with, while the balance pair uses CustomActivityHundredEliteAgentVipBalanceView.
 * findOneMonthRealization throws TooManyResultsException on several rows, returns null on none,
 * and updateRealization returns the changed-row count.
 */
@Repository
public interface CustomActivityHundredEliteAgentVipMapper {
    /**
     * 获取统计
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    Integer countList(CustomActivityHundredEliteAgentSearchEntity searchEntity);

    /**
     * 获取列表
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    List<CustomActivityHundredAgentView> pageList(CustomActivityHundredEliteAgentSearchEntity searchEntity);

    /**
     * 校验登入账号是否存活且属于该客户vip返佣资格
     */
    List<CustomActivityHundredLoginView> selectPermit(@Param("customId") Long customId, @Param("login") Long login);

    /**
     * 获取客户有效期内的有效登入账号
     */
    List<CustomActivityHundredLoginView> getActivityLogin(@Param("customId") Long customId);

    /**
     * 获取30天内的已平仓订单总结
     */
    CustomActivityHundredEliteAgentVipBalanceView findOneMonthRealization(Long login);

    /**
     * 修改实现收益
     */
    int updateRealization(CustomActivityHundredEliteAgentVipBalanceView balanceView);

    /**
     * 获取活动账户在活动有效期内交易量
     */
    List<TradeView> getActivityLoginTradeViewByDateBtAndPlatform(@Param("startDate") Date startDate, @Param("endDate") Date endDate, @Param("platform") String platform);

    /**
     * 获取所有有效登入账号列表
     */
    List<CustomActivityHundredEliteAgentVipTable> getAllValidLogin();
}
