/*
 * Saves and reads daily VIP rows for agents through one mapper. batchSave writes a whole list in
 * one mapper call inside a transaction, and getByDate returns the rows stored for a given date.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomActivityHundredAgentVipDailyMapper;
import com.crm.activity.service.CustomActivityHundredAgentVipDailyService;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredAgentVipDailyTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class CustomActivityHundredAgentVipDailyServiceImpl implements CustomActivityHundredAgentVipDailyService {

    /**
     * The only data access in this class; both methods go through it.
     */
    @Autowired
    private CustomActivityHundredAgentVipDailyMapper customActivityHundredAgentVipDailyMapper;

    /**
     * 批量新增
     * @param tables List<CustomActivityHundredAgentVipDailyTable> Vip数据实体
     * @throws ServiceException 异常
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void batchSave(List<CustomActivityHundredAgentVipDailyTable> tables) throws ServiceException {
        // A null or empty list skips the mapper, so no empty batch insert is sent.
        if(!CollectionUtils.isEmpty(tables)){
            customActivityHundredAgentVipDailyMapper.batchSave(tables);
        }
    }

    /**
     * 按日期查询代理商Vip
     * @param date Date 时间
     * @return  List<CustomActivityHundredAgentVipDailyTable>批量Vip
     * @throws ServiceException 异常
     */
    @Override
    public List<CustomActivityHundredAgentVipDailyTable> getByDate(Date date) throws ServiceException {
        // The mapper's result is returned as is, with no copying or null handling.
        return customActivityHundredAgentVipDailyMapper.getByDate(date);
    }
}
