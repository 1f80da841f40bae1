package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.two.percent.give.CustomActivityTwoPercentGiveDto;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.CustomActivityTwoPercentGiveWithdrawEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityTwoPercentGiveTable;
import com.crm.rely.backend.exception.ServiceException;

/**
 * searchSingle takes a plain Long despite its parameter name. searchSingle returns the DTO, while
 * getInfo returns the table row for the same activity id. getActivityConfig takes no argument, so
 * the configuration it returns is not selected by activity. verifyOtherActivity returns a
 * primitive boolean. Every method declares ServiceException, and callers must handle it.
 */
public interface CustomActivityTwoPercentGiveService {


    /**
     * 添加两倍返佣活动
     * @param addEntity 入参
     */
    void save(CustomActivityTwoPercentGiveAddEntity addEntity) throws ServiceException;

    /**
     * 查询2倍返佣活动列表
     * @param searchEntity 入参
     * @return              ResultWithPagerDto<CustomActivityTwoPercentGiveDto>
     */
    ResultWithPagerDto<CustomActivityTwoPercentGiveDto> pageList(CustomActivityTwoPercentGiveSearchEntity searchEntity) throws ServiceException;

    /**
     * 查询单个2倍返佣活动记录
     * @param searchEntity 入参
     * @return 相应的活动表单
     * @throws ServiceException 业务异常
     */
    CustomActivityTwoPercentGiveDto searchSingle(Long searchEntity) throws ServiceException;

    /**
     * 取消活动
     * @param activityId 活动id
     * @throws ServiceException 业务异常
     */
    void cancelActivity(Long activityId) throws ServiceException;

    /**
     * 获取详细信息
     * @param activityId 活动id
     * @return  CustomActivityTwoPercentGiveTable
     * @throws ServiceException 业务异常
     */
    CustomActivityTwoPercentGiveTable getInfo(Long activityId) throws ServiceException;

    /**
     * 删除2倍返佣活动
     * @param deleteEntity 入参
     */
    void delete(CustomActivityTwoPercentGiveDeleteEntity deleteEntity) throws ServiceException;

    /**
     * 2倍返佣活动自定义出金
     * @param withdrawEntity 入参
     */
    void customWithdraw(CustomActivityTwoPercentGiveWithdrawEntity withdrawEntity) throws ServiceException;

    /**
     * 获取活动配置信息
     * @return 活动配置信息
     */
    CustomActivityTwoPercentGiveConfigEntity getActivityConfig() throws ServiceException;

    /**
     * true有参加其他活动
     * @param loginId 登录用户
     * @return true有参加其他活动
     * @throws ServiceException 业务异常
     */
    boolean verifyOtherActivity(Long loginId) throws ServiceException;

}
