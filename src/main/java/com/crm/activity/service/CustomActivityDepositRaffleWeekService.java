/*
 * Declares weekly raffle operations: running the raffle with no argument or with a raffle entity,
 * adding an entry, a boolean show check, a customer submission, two approval steps taking the same
 * approve entity, and paged, list and single DTO reads. Every method may throw ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.CustomActivityDepositRaffleWeekDto;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekCustomSubmitEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekRaffleEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekShowEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityDepositRaffleWeekService {

    void raffleWeek() throws ServiceException;

    /**
     * Takes CustomActivityDepositRaffleWeekRaffleEntity, the same type that
     * getNotWeekRaffleRecordByDate in the record service accepts.
     */
    void raffleWeek(CustomActivityDepositRaffleWeekRaffleEntity dailyRaffleEntity) throws ServiceException;

    /**
     * Returns a CustomActivityDepositRaffleWeekDto rather than void, so the caller gets a DTO back
     * from add.
     */
    CustomActivityDepositRaffleWeekDto add(CustomActivityDepositRaffleWeekAddEntity addEntity) throws ServiceException;

    /**
     * Returns a primitive boolean computed from the show entity.
     */
    boolean weekShow(CustomActivityDepositRaffleWeekShowEntity showEntity) throws ServiceException;

    void customSubmit(CustomActivityDepositRaffleWeekCustomSubmitEntity submitEntity) throws ServiceException;

    /**
     * marketApprove and managerApprove take the same CustomActivityDepositRaffleWeekApproveEntity,
     * and nothing in their types enforces an order between them.
     */
    void marketApprove(CustomActivityDepositRaffleWeekApproveEntity approveEntity) throws ServiceException;

    void managerApprove(CustomActivityDepositRaffleWeekApproveEntity approveEntity) throws ServiceException;

    ResultWithPagerDto<CustomActivityDepositRaffleWeekDto> pageList(CustomActivityDepositRaffleWeekSearchEntity searchEntity) throws ServiceException;

    List<CustomActivityDepositRaffleWeekDto> getList(CustomActivityDepositRaffleWeekSearchEntity searchEntity) throws ServiceException;

    CustomActivityDepositRaffleWeekDto searchSingle(Long id) throws ServiceException;

}
