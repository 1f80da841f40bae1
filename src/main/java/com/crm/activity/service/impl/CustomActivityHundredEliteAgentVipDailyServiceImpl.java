/*
 * Saves and reads daily elite VIP rows for agents through one mapper. batchSave writes a whole
 * list in one transactional mapper call, and getByDate returns the rows recorded for a given date.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomActivityHundredEliteAgentVipDailyMapper;
import com.crm.activity.service.CustomActivityHundredEliteAgentVipDailyService;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredEliteAgentVipDailyTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class CustomActivityHundredEliteAgentVipDailyServiceImpl implements CustomActivityHundredEliteAgentVipDailyService {

    /**
     * The only data access in this class; both methods use it.
     */
    @Autowired
    private CustomActivityHundredEliteAgentVipDailyMapper customActivityHundredEliteAgentVipDailyMapper;

    /**
     * 批量新增
     * @param tables List<CustomActivityHundredEliteAgentVipDailyTable> 新增用户实体
     * @throws ServiceException 异常
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void batchSave(List<CustomActivityHundredEliteAgentVipDailyTable> tables) throws ServiceException {
        // A null or empty list is skipped, so the mapper never gets an empty batch to insert.
        if(!CollectionUtils.isEmpty(tables)){
            customActivityHundredEliteAgentVipDailyMapper.batchSave(tables);
        }
    }

    /**
     * 按日期查询
     * @param date Date
     * @return List<CustomActivityHundredEliteAgentVipDailyTable> 用户
     * @throws ServiceException 异常
     */
    @Override
    public List<CustomActivityHundredEliteAgentVipDailyTable> getByDate(Date date) throws ServiceException {
        // The mapper's list is returned directly, without conversion or a null check.
        return customActivityHundredEliteAgentVipDailyMapper.getByDate(date);
    }
}
