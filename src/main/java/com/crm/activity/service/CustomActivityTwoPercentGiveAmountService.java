/*
 * Declares how callers store reward details, either one add entity or a list of them per call,
 * with business failures reported as ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.amount.CustomActivityTwoPercentGiveAmountAddEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * The two save overloads share a name, so a bare null argument is ambiguous at compile time and
 * must be cast to pick one.
 */
public interface CustomActivityTwoPercentGiveAmountService {

    /**
     * 新增奖励细节
     *
     * @param amountAddEntity 入参
     * @throws ServiceException
     */
    void save(CustomActivityTwoPercentGiveAmountAddEntity amountAddEntity) throws ServiceException;

    /**
     * 新增奖励细节
     *
     * @param amountAddEntityList 入参
     * @throws ServiceException
     */
    void save(List<CustomActivityTwoPercentGiveAmountAddEntity> amountAddEntityList) throws ServiceException;

}
