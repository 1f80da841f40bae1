/*
 * Declares reason record operations: a single read wrapped in BaseResultDto, a table row by id, a
 * paged search, an unfiltered list of all reasons, and add, update and delete, each driven by its
 * own entity type.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.exceptional.manager.reason.CustomActivityExceptionalManagerReasonDto;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.reason.CustomActivityExceptionalManagerReasonAddEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.reason.CustomActivityExceptionalManagerReasonDeleteEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.reason.CustomActivityExceptionalManagerReasonSearchListEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.reason.CustomActivityExceptionalManagerReasonUpdateEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityExceptionalManagerReasonTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityExceptionalManagerReasonService {

    /**
     * Wraps its DTO in BaseResultDto, whereas the other DTO reads here return ResultWithPagerDto
     * or a plain List.
     */
    BaseResultDto<CustomActivityExceptionalManagerReasonDto> searchSingle(Long id) throws ServiceException;

    /**
     * Returns the table row rather than the DTO that searchSingle gives for an id.
     */
    CustomActivityExceptionalManagerReasonTable getById(Long id) throws ServiceException;

    ResultWithPagerDto<CustomActivityExceptionalManagerReasonDto> pageSearchList(CustomActivityExceptionalManagerReasonSearchListEntity searchEntity) throws ServiceException;

    /**
     * Takes no filter and, alone among these methods, declares no ServiceException.
     */
    List<CustomActivityExceptionalManagerReasonDto> allReason();

    void add(CustomActivityExceptionalManagerReasonAddEntity addEntity) throws ServiceException;

    void update(CustomActivityExceptionalManagerReasonUpdateEntity updateEntity) throws ServiceException;

    void delete(CustomActivityExceptionalManagerReasonDeleteEntity deleteEntity) throws ServiceException;
}
