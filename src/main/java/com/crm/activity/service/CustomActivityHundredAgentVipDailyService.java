/*
 * Declares bulk saving of daily rows and lookup of those rows by a single date, with both
 * operations reporting failure through the checked ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.pojo.table.CustomActivityHundredAgentVipDailyTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.Date;
import java.util.List;

public interface CustomActivityHundredAgentVipDailyService {
    void batchSave(List<CustomActivityHundredAgentVipDailyTable> dailyList) throws ServiceException;

    List<CustomActivityHundredAgentVipDailyTable> getByDate(Date date) throws ServiceException;
}
