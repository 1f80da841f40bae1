/*
 * Declares two overloads of save, one for a single amount add entity and one for a list, each
 * reporting failure through ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.amount.CustomActivityMidyearTenPercentGiveAmountAddEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityMidyearTenPercentGiveAmountService {
    void save(CustomActivityMidyearTenPercentGiveAmountAddEntity addEntity) throws ServiceException;

    void save(List<CustomActivityMidyearTenPercentGiveAmountAddEntity> addEntityList) throws ServiceException;
}
