package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredAgentTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredAgentBalanceView;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredAgentView;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredLoginView;
import com.crm.rely.backend.core.pojo.view.TradeView;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 百日赢家代理报名表
 * 
 *
 */
@Repository
public interface CustomActivityHundredAgentMapper {

    /**
     * 后台列表总记录数
     * 
     * @param entity t
     * @return int
     */
    Integer countList(CustomActivityHundredAgentSearchEntity entity);

    /**
     * 后台分页数据列表
     * 
     * @param entity T
     * @return List
     */
    List<CustomActivityHundredAgentView> pageList(CustomActivityHundredAgentSearchEntity entity);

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
     * 查询七天百日赢家奖励完结状态
     * 
     * @param status status
     * @return CustomActivityHundredAgentBalanceView
     */
    CustomActivityHundredAgentBalanceView findOneMonthRealization(Long status);

    /**
     * 更新已完结七天百日盈利
     *
     * @param balance balance
     * @return int 影响行数
     */
    int updateRealization(CustomActivityHundredAgentBalanceView balance);

    /**
     * 活动期间  查询当天完结的百日盈利订单  包含buy和sell
     *
     * @param startDate 活动开始时间
     * @param endDate   活动结束时间
     * @param platform  MT服务器平台
     *
     * @return TradeView
     */
    List<TradeView> getActivityLoginTradeViewByDateBtAndPlatform(@Param("startDate") Date startDate, @Param("endDate") Date endDate, @Param("platform") String platform);

    /**
     * 获取当前所有生效用户MT账户数据
     * @return CustomActivityHundredAgentTable list
     */
    List<CustomActivityHundredAgentTable> getAllValidLogin ();
}
