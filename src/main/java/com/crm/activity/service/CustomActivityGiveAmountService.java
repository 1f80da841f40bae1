/*
 * Declares saving of give amount add entities either singly or as a list; both overloads may throw
 * ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.entity.custom.activity.give.amount.CustomActivityGiveAmountAddEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityGiveAmountService {

    void save(CustomActivityGiveAmountAddEntity addEntity) throws ServiceException;

    void save(List<CustomActivityGiveAmountAddEntity> addEntityList) throws ServiceException;
}
