/*
 * Contract for the percentage give: saving a customer's row, reading it, applying, approving,
 * deleting, and listing or fetching single rows. Every method surfaces failures as
 * ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.percentage.give.CustomActivityPercentageGiveDto;
import com.crm.rely.backend.core.dto.custom.activity.percentage.give.CustomActivityPercentageGiveInfoDto;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveApplyEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveInfoEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

/**
 * The percentage give: a deposit earns a share of itself as a give.
 */
public interface CustomActivityPercentageGiveService {

    /**
     * Creates the row from the add entity.
     */
    void save(CustomActivityPercentageGiveAddEntity entity) throws ServiceException;

    /**
     * Overload that reads by an info entity rather than a bare customer id.
     */
    CustomActivityPercentageGiveInfoDto getInfo(CustomActivityPercentageGiveInfoEntity entity) throws ServiceException;

    /**
     * The customer's row, or null.
     */
    CustomActivityPercentageGiveInfoDto getInfo(Long customId) throws ServiceException;

    /**
     * Apply step; approve handles the approval that follows.
     */
    void apply(CustomActivityPercentageGiveApplyEntity entity) throws ServiceException;

    void approve(CustomActivityPercentageGiveApproveEntity entity) throws ServiceException;

    /**
     * Removes rows named by the delete entity.
     */
    void delete(CustomActivityPercentageGiveDeleteEntity entity) throws ServiceException;

    /**
     * Paged list for the search entity.
     */
    ResultWithPagerDto<CustomActivityPercentageGiveDto> pageList(CustomActivityPercentageGiveSearchEntity entity) throws ServiceException;

    /**
     * One list row by its id.
     */
    CustomActivityPercentageGiveDto searchSingle(Long id) throws ServiceException;
}
