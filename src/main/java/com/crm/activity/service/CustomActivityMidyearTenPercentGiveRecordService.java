/*
 * Declares the record operations: saving, deletion, single lookup, cancellation by one id or many,
 * a check for an activity and login pair, and listing every table row of an activity.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.custom.activity.midyear.ten.percent.give.record.CustomActivityMidyearTenPercentGiveRecordDto;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.record.CustomActivityMidyearTenPercentGiveRecordDeleteEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityMidyearTenPercentGiveRecordTable;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;
import java.util.List;

public interface CustomActivityMidyearTenPercentGiveRecordService {
    /**
     * Takes the give add entity plus a give id and two BigDecimal amounts; since amount and
     * giveAmount share a type, swapping them compiles without error, so their order must be kept.
     */
    void save(CustomActivityMidyearTenPercentGiveAddEntity addEntity, Long giveId, BigDecimal amount, BigDecimal giveAmount) throws ServiceException;

    void delete(CustomActivityMidyearTenPercentGiveRecordDeleteEntity deleteEntity) throws ServiceException;

    CustomActivityMidyearTenPercentGiveRecordDto searchSingle(Long id) throws ServiceException;

    void cancelActivity(Long id) throws ServiceException;

    /**
     * The list overload adds a forced flag that the single-id overload does not have.
     */
    void cancelActivity(List<Long> activityIds, boolean forced) throws ServiceException;

    /**
     * Despite its get prefix, returns a boolean for the activity and login pair, not a record.
     */
    boolean getByActivityIdAndLogin(Long activityId, Long loginId) throws ServiceException;

    List<CustomActivityMidyearTenPercentGiveRecordTable> getAllByActivityId(Long activityId) throws ServiceException;
}
