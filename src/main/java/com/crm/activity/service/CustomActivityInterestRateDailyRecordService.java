/*
 * Declares one bulk save of daily interest rate record add entities, reporting failure through
 * ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.entity.custom.activity.interest.rate.CustomActivityInterestRateDailyRecordAddEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityInterestRateDailyRecordService {
    void batchSave(List<CustomActivityInterestRateDailyRecordAddEntity> addEntityList) throws ServiceException;
}
