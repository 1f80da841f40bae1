/*
 * Counts and pages two percent give agent rows through one search entity. verifyStamp checks an
 * agent id together with an ib id before configuration.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.agent.CustomActivityTwoPercentGiveAgentSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityTwoPercentGiveAgentTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityTwoPercentGiveAgentMapper {
    /**
     * 获取统计
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    Integer countList(CustomActivityTwoPercentGiveAgentSearchEntity searchEntity);

    /**
     * 获取列表
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    List<CustomActivityTwoPercentGiveAgentTable> pageList(CustomActivityTwoPercentGiveAgentSearchEntity searchEntity);

    //校验IB账号是否允许配置
    Integer verifyStamp(@Param("agentId") Long agentId, @Param("ibId") Long ibId);
}
