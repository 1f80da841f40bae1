package com.crm.activity.dao.mapper;

import java.util.Date;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * MT交易数据
 * 
 *
 */
@Component
public interface MTMapper {

    /**
     * 通过账号和时间段获取手数
     *
     * @param login     登录账号
     * @param startTime 交易开始
     * @param endTime   交易结束
     * @return Integer
     */
    Integer getMt4LoginLot(@Param("login") Long login, @Param("startTime") Date startTime, @Param("endTime") Date endTime);

    /**
     * The deposits and withdrawals of an MT login since the time.
     */
    Float getDwByLoginAndDeposit(@Param("login") Long login, @Param("platform") String platform, @Param("startTime") Date startTime);
}
