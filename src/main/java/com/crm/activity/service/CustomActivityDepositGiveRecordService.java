/*
 * Declares seven record operations: saving from an activity add entity with balance, creating user
 * and threshold, deleting, reading one DTO, cancelling by one id or a list, a boolean check by
 * activity id and login id, and listing table rows by activity id.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.custom.activity.deposit.record.CustomActivityDepositGiveRecordDto;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.record.CustomActivityDepositGiveRecordDeleteEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositGiveRecordTable;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;
import java.util.List;

public interface CustomActivityDepositGiveRecordService {
    /**
     * Balance and depositThreshold are BigDecimal, so the amounts passed in keep their exact
     * decimal scale.
     */
    void save(CustomActivityDepositGiveAddEntity addEntity, BigDecimal balance, Long createUser, BigDecimal depositThreshold) throws ServiceException;

    void delete(CustomActivityDepositGiveRecordDeleteEntity deleteEntity) throws ServiceException;

    CustomActivityDepositGiveRecordDto searchSingle(Long id) throws ServiceException;

    void cancel(Long id) throws ServiceException;

    void cancel(List<Long> ids) throws ServiceException;

    boolean getByActivityIdAndLogin(Long id, Long loginId) throws ServiceException;

    List<CustomActivityDepositGiveRecordTable> getAllByActivityId(Long id) throws ServiceException;
}
