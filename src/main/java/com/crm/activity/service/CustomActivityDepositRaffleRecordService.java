/*
 * Declares raffle result record operations: saving one from a raffle table row with a remark and a
 * Long isWin value, paged, list and single DTO reads, and fetching record table rows with a week
 * raffle entity.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.CustomActivityDepositRaffleRecordDto;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.CustomActivityDepositRaffleRecordSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekRaffleEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleRecordTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityDepositRaffleRecordService {
    /**
     * isWin is a Long rather than a boolean, so it can be null or hold more than two values.
     */
    void save(CustomActivityDepositRaffleTable table, String remark, Long isWin) throws ServiceException;

    ResultWithPagerDto<CustomActivityDepositRaffleRecordDto> pageList(CustomActivityDepositRaffleRecordSearchEntity searchEntity) throws ServiceException;

    List<CustomActivityDepositRaffleRecordDto> getList(CustomActivityDepositRaffleRecordSearchEntity searchEntity) throws ServiceException;

    CustomActivityDepositRaffleRecordDto searchSingle(Long recordId) throws ServiceException;

    /**
     * Alone in this interface, it declares no ServiceException and returns table rows rather than
     * DTOs.
     */
    List<CustomActivityDepositRaffleRecordTable> getNotWeekRaffleRecordByDate(CustomActivityDepositRaffleWeekRaffleEntity raffleEntity);
}
