package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.CustomActivityDepositRaffleVolumeTradeEntity;
import com.crm.rely.backend.core.pojo.view.TradeHistoryCustomActivityRaffleVolumeView;
import com.crm.rely.backend.core.pojo.view.TradeHistoryView;

import java.util.Date;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * getVolumeSum binds registrationDate as approveTime and flag as platform, and the XML uses those
 * names. Float is boxed, so a null result comes back as null, not 0.
 */
@Mapper
@Component
public interface TradeHistoryMapper {

    /**
     * 客户活动有效交易手数分组统计
     * 
     * @param activityVolumeSearchEntity 入参
     *
     * @return 复杂对象
     */
    List<TradeHistoryCustomActivityRaffleVolumeView> sumVolumeByCustomIdAndDateBt(CustomActivityDepositRaffleVolumeTradeEntity activityVolumeSearchEntity);

    /**
     * 客户活动有效交易手数单独统计
     * 
     * @param login           客户交易账号
     * @param registrationDate 开户时间
     * @param flag            平台
     * @return 手数
     */
    Float getVolumeSum(@Param(value = "login") Long login, @Param(value = "approveTime") Date registrationDate,
            @Param(value = "platform") String flag);

    /**
     * A login's volume since the time on the platform.
     */
    Float getVolumeSumByCategory(@Param("login") Long login, @Param("startTime") Date startTime, @Param("platform") String platform);

    /**
     * A customer's volume between the dates over the login types, on the platform.
     */
    Float getVolumeSumByCategorByCustomId(@Param("customId") Long customId, @Param("loginTypes") List<Long> loginTypes,
            @Param("startTime") Date startTime, @Param("endTime") Date endTime, @Param("platform") String platform);

    /**
     * A customer's volume between the dates on the platform, by login type.
     */
    List<TradeHistoryView> getVolumeSumByCategorByCustomIdAndType(@Param("customId") Long customId, @Param("startTime") Date startTime,
            @Param("endTime") Date endTime, @Param("platform") String platform);

    /**
     * The volume of each cId in the month yyyyMM over the login types.
     */
    List<TradeHistoryView> getVolumeSumByCategorByCIds(@Param("cIds") List<Long> cIds, @Param("month") String month, @Param("loginTypes") List<Long> loginTypes);
}
