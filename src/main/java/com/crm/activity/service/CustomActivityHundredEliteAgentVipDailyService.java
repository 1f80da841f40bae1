/*
 * Declares bulk saving of elite daily rows and lookup of those rows by a single date, matching the
 * other daily service method for method but with its own table type.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.pojo.table.CustomActivityHundredEliteAgentVipDailyTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.Date;
import java.util.List;

public interface CustomActivityHundredEliteAgentVipDailyService {
    void batchSave(List<CustomActivityHundredEliteAgentVipDailyTable> dailyList) throws ServiceException;

    List<CustomActivityHundredEliteAgentVipDailyTable> getByDate(Date date) throws ServiceException;
}
