/*
 * Declares aim operations: adding from an add entity plus a raffle config entity and getting back
 * the stored table row, a boolean check by custom type id, reading one DTO by custom id, and paged
 * or list searches over the same search entity.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.aim.CustomActivityDepositRaffleAimDto;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.aim.CustomActivityDepositRaffleAimAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.aim.CustomActivityDepositRaffleAimSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleAimTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityDepositRaffleAimService {
    CustomActivityDepositRaffleAimTable add(CustomActivityDepositRaffleAimAddEntity addEntity, CustomActivityDepositRaffleConfigEntity config) throws ServiceException;

    /**
     * Unlike add and the two searches, existAim and getCustomNotExpireAim declare no
     * ServiceException.
     */
    boolean existAim(Long customTypeId);

    CustomActivityDepositRaffleAimDto getCustomNotExpireAim(Long customId);

    BaseResultWithPagerDto<CustomActivityDepositRaffleAimDto> searchPage(CustomActivityDepositRaffleAimSearchEntity searchEntity) throws ServiceException;

    List<CustomActivityDepositRaffleAimDto> searchList(CustomActivityDepositRaffleAimSearchEntity searchEntity) throws ServiceException;
}
