/*
 * Declares seven activity operations, each able to throw ServiceException: saving from an add
 * entity, a paged search into ResultWithPagerDto, reading one DTO, cancelling by id, deleting
 * through a delete entity, a withdraw request, and a boolean check taking an id and a type.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.CustomActivityDepositGiveDto;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveWithdrawEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface CustomActivityDepositGiveService {
    void save(CustomActivityDepositGiveAddEntity addEntity) throws ServiceException;

    ResultWithPagerDto<CustomActivityDepositGiveDto> pageList(CustomActivityDepositGiveSearchEntity searchEntity) throws ServiceException;

    CustomActivityDepositGiveDto searchSingle(Long id) throws ServiceException;

    void cancelActivity(Long id) throws ServiceException;

    void delete(CustomActivityDepositGiveDeleteEntity deleteEntity) throws ServiceException;

    void customWithdraw(CustomActivityDepositGiveWithdrawEntity withdrawEntity) throws ServiceException;

    /**
     * Returns a primitive boolean, so the result is never null even though both inputs are
     * nullable Long values.
     */
    boolean verifyOtherActivity(Long id, Long type) throws ServiceException;

}
