/*
 * Holds a single agent check, verifyStamp, for the no worries activity.
 */
package com.crm.activity.dao.mapper;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityNoWorriesAgentMapper {
    //校验IB账号是否允许配置
    Integer verifyStamp(Long agentId);
}
