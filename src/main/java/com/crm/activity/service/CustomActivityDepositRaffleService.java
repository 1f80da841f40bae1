/*
 * Declares the main raffle operations: a no-argument trade volume update, adding numbers and
 * updating them singly or as a list, two reads by id sharing one return type, reading and updating
 * configuration, and paged, list and single DTO searches.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.CustomActivityDepositRaffleCustomRaffleDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.CustomActivityDepositRaffleDto;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleAddNumberEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleUpdateConfigWeekRaffleEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleUpdateNumberEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityDepositRaffleService {
    /**
     * Declares throws Exception rather than ServiceException, so callers must handle any checked
     * exception.
     */
    void automaticUpdateActivityTradeVolume() throws Exception;

    void addNumber(CustomActivityDepositRaffleAddNumberEntity addEntity) throws ServiceException;

    void updateNumber(CustomActivityDepositRaffleUpdateNumberEntity updateEntity) throws ServiceException;

    /**
     * Overload of updateNumber that takes a list of the same update entity type as the
     * single-entity version.
     */
    void updateNumber(List<CustomActivityDepositRaffleUpdateNumberEntity> weekRaffleUpdateEntityList) throws ServiceException;

    /**
     * customRaffle and info both take an id and return CustomActivityDepositRaffleCustomRaffleDto,
     * so the signatures alone do not show which of them changes state.
     */
    CustomActivityDepositRaffleCustomRaffleDto customRaffle(Long id) throws ServiceException;

    CustomActivityDepositRaffleCustomRaffleDto info(Long id) throws ServiceException;

    CustomActivityDepositRaffleConfigEntity getActivityConfig() throws ServiceException;

    ResultWithPagerDto<CustomActivityDepositRaffleDto> pageList(CustomActivityDepositRaffleSearchEntity searchEntity) throws ServiceException;

    List<CustomActivityDepositRaffleDto> getList(CustomActivityDepositRaffleSearchEntity searchEntity) throws ServiceException;

    CustomActivityDepositRaffleDto searchSingle(Long raffleId) throws ServiceException;

    void updateConfigWeekRaffle(CustomActivityDepositRaffleUpdateConfigWeekRaffleEntity weekRaffleUpdateConfigEntity) throws ServiceException;
}
