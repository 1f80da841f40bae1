package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.activity.deposit.WebActivityDepositGiveSearchEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityDepositGiveTable;
import com.crm.rely.backend.core.pojo.view.WebActivityDepositGiveView;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 入金赠送活动Mapper
 */
public interface WebActivityDepositGiveMapper {
    /**
     * 根据查询条件得到列表数量
     * @param entity 查询条件
     * @return 列表数量
     */
    Integer countList(WebActivityDepositGiveSearchEntity entity);

    /**
     * 根据查询条件获取分页列表
     * @param entity 查询条件
     * @return 分页列表
     */
    List<WebActivityDepositGiveTable> pageList(WebActivityDepositGiveSearchEntity entity);

    /**
     * 根据国家查询当前活动
     * @param country 国家
     * @return 当前活动
     */
    WebActivityDepositGiveView findActivityByDate(@Param("country") String country);
}
