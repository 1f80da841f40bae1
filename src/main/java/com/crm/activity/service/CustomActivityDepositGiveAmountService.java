/*
 * Declares saving of amount add entities either one at a time or as a list; both overloads may
 * throw ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.entity.custom.activity.deposit.amount.CustomActivityDepositGiveAmountAddEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityDepositGiveAmountService {
    void save(CustomActivityDepositGiveAmountAddEntity addEntity) throws ServiceException;

    void save(List<CustomActivityDepositGiveAmountAddEntity> addEntityList) throws ServiceException;

}
