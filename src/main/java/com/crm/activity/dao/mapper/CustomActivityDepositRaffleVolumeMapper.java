package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleVolumeTable;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * 客户充值抽奖活动交易量 Mapper 接口
 */
@Mapper
@Component
public interface CustomActivityDepositRaffleVolumeMapper {

    /**
     * 批量保存
     *
     * @param list 数据对象
     */
    void batchSave(@Param("list") List<CustomActivityDepositRaffleVolumeTable> list);

}
