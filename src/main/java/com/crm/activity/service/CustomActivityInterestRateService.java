/*
 * Declares bulk saving of interest rate entries, configuration access, an end-of-activity check,
 * per-id info and claiming.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.custom.activity.interest.rate.CustomActivityInterestRateInfoDto;
import com.crm.rely.backend.core.entity.custom.activity.interest.rate.CustomActivityInterestRateAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.interest.rate.CustomActivityInterestRateExtraCustomRecordAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.interest.rate.config.CustomActivityInterestRateConfigEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityInterestRateService {
    void batchSave(List<CustomActivityInterestRateAddEntity> addEntityList) throws ServiceException;

    CustomActivityInterestRateConfigEntity getConfig() throws ServiceException;

    boolean isEndActivity() throws ServiceException;

    /**
     * getInfo and claim declare plain Exception, while the other three methods declare
     * ServiceException.
     */
    CustomActivityInterestRateInfoDto getInfo(Long id) throws Exception;

    /**
     * Takes the same add entity type that the extra custom record service accepts in add and
     * batchSave.
     */
    void claim(CustomActivityInterestRateExtraCustomRecordAddEntity addEntity) throws Exception;
}
