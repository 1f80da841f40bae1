/*
 * Declares record operations: saving from a give add entity with an id, balance and threshold,
 * deleting, reading one DTO, cancelling by one id or by a list with a boolean, a boolean check by
 * activity id and login id, and listing table rows by activity id.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.custom.activity.give.record.CustomActivityGiveRecordDto;
import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.give.record.CustomActivityGiveRecordDeleteEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityGiveRecordTable;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;
import java.util.List;

public interface CustomActivityGiveRecordService {
    /**
     * Takes a Long id where the deposit record save takes a createUser, with the same BigDecimal
     * balance and threshold.
     */
    void save(CustomActivityGiveAddEntity addEntity, Long id, BigDecimal balance, BigDecimal depositThreshold) throws ServiceException;

    void delete(CustomActivityGiveRecordDeleteEntity deleteEntity) throws ServiceException;

    CustomActivityGiveRecordDto searchSingle(Long id) throws ServiceException;

    void cancelActivity(Long id) throws ServiceException;

    void cancelActivity(List<Long> ids, boolean b) throws ServiceException;

    boolean getByActivityIdAndLogin(Long id, Long loginId) throws ServiceException;

    List<CustomActivityGiveRecordTable> getAllByActivityId(Long id) throws ServiceException;
}
