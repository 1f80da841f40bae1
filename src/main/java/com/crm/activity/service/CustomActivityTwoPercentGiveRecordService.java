package com.crm.activity.service;

import com.crm.rely.backend.core.dto.custom.activity.two.percent.give.record.CustomActivityTwoPercentGiveRecordDto;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.record.CustomActivityTwoPercentGiveRecordDeleteEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityTwoPercentGiveRecordTable;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;
import java.util.List;

/**
 * save expects the caller to pass the operating loginId, the fee already expressed in usdt and the
 * currency rate as BigDecimal values next to the entity. cancelActivity works either by one
 * activityId or by a list of order ids. With the list form, flagNextProcess tells whether the
 * order has already moved to the next review step. getByActivityIdAndLogin returns a primitive
 * boolean, so it never yields null.
 */
public interface CustomActivityTwoPercentGiveRecordService {

    /**
     * 调帐单审核通过 执行的保存操作
     *
     * @param addEntity     入参
     * @param loginId       操作用户
     * @param usdtFee       金额（usdt单位）
     * @param currencyRate  对品种汇率
     * @throws ServiceException 业务异常
     */
    void save(CustomActivityTwoPercentGiveAddEntity addEntity, Long loginId, BigDecimal usdtFee, BigDecimal currencyRate) throws ServiceException;

    /**
     * 删除记录
     * @param recordDeleteEntity    入参
     * @throws ServiceException
     */
    void delete(CustomActivityTwoPercentGiveRecordDeleteEntity recordDeleteEntity) throws ServiceException;

    /**
     * 查询单个记录
     * @param id    入参
     * @return CustomActivityTwoPercentGiveRecordDto
     * @throws ServiceException
     */
    CustomActivityTwoPercentGiveRecordDto searchSingle(Long id) throws ServiceException;

    /**
     * 取消活动
     * @param activityId    入参
     * @throws ServiceException
     */
    void cancelActivity(Long activityId) throws ServiceException;

    /**
     * 取消活动
     * @param orderIdList  入参
     * @param flagNextProcess    判断是否已经流转到下一个审核节点
     * @throws ServiceException
     */
    void cancelActivity(List<Long> orderIdList, boolean flagNextProcess) throws ServiceException;

    /**
     * 根据活动编号和用户id查找是否有已完成订单
     * @param activityId     活动id
     * @param loginId        登录id
     * @return boolean       boolean
     * @throws ServiceException ServiceException
     */
    boolean getByActivityIdAndLogin(Long activityId, Long loginId) throws ServiceException;

    /**
     * 根据活动编号获取订单列表
     *
     * @param activityId 活动编号
     * @return List<CustomActivityTwoPercentGiveRecordTable> 订单列表
     */
    List<CustomActivityTwoPercentGiveRecordTable> getAllByActivityId(Long activityId) throws ServiceException;
}
