/*
 * Counts and pages midyear ten percent give agent rows as table rows through one search entity.
 * verifyStamp checks an agent id before that agent is configured.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.agent.CustomActivityMidyearTenPercentGiveAgentSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityMidyearTenPercentGiveAgentTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * verifyStamp returns an Integer, which is null when its statement yields no row, so unboxing it
 * to int would throw.
 */
@Repository
public interface CustomActivityMidyearTenPercentGiveAgentMapper {
    /**
     * 获取统计
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    Integer countList(CustomActivityMidyearTenPercentGiveAgentSearchEntity searchEntity);

    /**
     * 获取列表
     *
     * @param searchEntity 查询实体
     * @return 结果集
     */
    List<CustomActivityMidyearTenPercentGiveAgentTable> pageList(CustomActivityMidyearTenPercentGiveAgentSearchEntity searchEntity);

    //校验IB账号是否允许配置
    Integer verifyStamp(Long agentId);
}
