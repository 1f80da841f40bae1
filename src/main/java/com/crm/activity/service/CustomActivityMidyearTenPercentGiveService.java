/*
 * Declares the main give operations: saving, paged search, single lookup as a DTO, raw table
 * lookup through getInfo, cancellation, deletion, a withdrawal entry point and a configuration
 * read. Every method reports failure through ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveDto;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityWithdrawNoticeEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityMidyearTenPercentGiveTable;
import com.crm.rely.backend.exception.ServiceException;

public interface CustomActivityMidyearTenPercentGiveService {
    void save(CustomActivityMidyearTenPercentGiveAddEntity addEntity) throws ServiceException;

    ResultWithPagerDto<CustomActivityMidyearTenPercentGiveDto> pageList(CustomActivityMidyearTenPercentGiveSearchEntity searchEntity) throws ServiceException;

    CustomActivityMidyearTenPercentGiveDto searchSingle(Long id) throws ServiceException;

    /**
     * Takes a single id; the record service offers both this form and a list form with a forced
     * flag.
     */
    void cancelActivity(Long id) throws ServiceException;

    /**
     * Takes an id like searchSingle does, but returns the table row rather than a DTO.
     */
    CustomActivityMidyearTenPercentGiveTable getInfo(Long id) throws ServiceException;

    void delete(CustomActivityMidyearTenPercentGiveDeleteEntity deleteEntity) throws ServiceException;

    /**
     * Takes a withdraw notice entity and returns nothing, so its outcome shows only through
     * changed state or a thrown ServiceException.
     */
    void customWithdraw(CustomActivityWithdrawNoticeEntity withdrawNoticeEntity) throws ServiceException;

    CustomActivityMidyearTenPercentGiveConfigEntity getActivityConfig() throws ServiceException;
}
