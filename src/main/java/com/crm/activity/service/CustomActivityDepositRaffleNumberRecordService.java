/*
 * Declares number record operations: saving from an add entity with a raffle config or directly
 * from a table row, batch saving a list of add entities, two single-row lookups by custom id, two
 * updates keyed by record id, and paged, list and single DTO reads. Table-returning methods hand
 * back stored rows, while the search methods return DTOs.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.CustomActivityDepositRaffleNumberRecordDto;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.number.CustomActivityDepositRaffleNumberRecordAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.number.CustomActivityDepositRaffleNumberRecordSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleNumberRecordTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityDepositRaffleNumberRecordService {
    CustomActivityDepositRaffleNumberRecordTable save(CustomActivityDepositRaffleNumberRecordAddEntity addEntity, CustomActivityDepositRaffleConfigEntity config) throws ServiceException;

    void saveBatchAim(List<CustomActivityDepositRaffleNumberRecordAddEntity> addEntityList) throws ServiceException;

    /**
     * findFirstByNotExpireTimeAndCustomId and getFirstByNotExpireTimeAndCustomId have identical
     * signatures, a custom id in and a table row out, so nothing in the types separates them.
     */
    CustomActivityDepositRaffleNumberRecordTable findFirstByNotExpireTimeAndCustomId(Long customId) throws ServiceException;

    CustomActivityDepositRaffleNumberRecordTable getFirstByNotExpireTimeAndCustomId(Long customId) throws ServiceException;

    /**
     * The only method in this interface that declares no ServiceException.
     */
    void save(CustomActivityDepositRaffleNumberRecordTable table);

    /**
     * Returns a Long, while updateRaffleReduceNumber takes an extra int number and returns
     * nothing.
     */
    Long updateRaffleReduceOne(Long id) throws ServiceException;

    void updateRaffleReduceNumber(Long id, int number) throws ServiceException;

    ResultWithPagerDto<CustomActivityDepositRaffleNumberRecordDto> pageList(CustomActivityDepositRaffleNumberRecordSearchEntity searchEntity) throws ServiceException;

    List<CustomActivityDepositRaffleNumberRecordDto> getList(CustomActivityDepositRaffleNumberRecordSearchEntity searchEntity) throws ServiceException;

    CustomActivityDepositRaffleNumberRecordDto searchSingle(Long numberRecordId) throws ServiceException;

    CustomActivityDepositRaffleNumberRecordDto searchNotExpireTimeAndCustomId(Long customId) throws ServiceException;
}
