/*
 * Declares seven management operations, each able to throw ServiceException: reading one DTO,
 * fetching a table row with a parameter named customId, paged and list searches over one search
 * entity, and add, update and delete, each driven by its own entity type.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.exceptional.manager.CustomActivityExceptionalManagerDto;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.CustomActivityExceptionalManagerAddEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.CustomActivityExceptionalManagerDeleteEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.CustomActivityExceptionalManagerSearchEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.CustomActivityExceptionalManagerUpdateEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityExceptionalManagerTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityExceptionalManageService {
    CustomActivityExceptionalManagerDto searchSingle(Long id) throws ServiceException;

    /**
     * Takes a parameter named customId and returns the table row, while searchSingle takes an id
     * and returns a DTO.
     */
    CustomActivityExceptionalManagerTable getById(Long customId) throws ServiceException;

    ResultWithPagerDto<CustomActivityExceptionalManagerDto> pageSearchPageList(CustomActivityExceptionalManagerSearchEntity searchEntity) throws ServiceException;

    /**
     * Returns a plain List of DTOs with no pager wrapper; pageSearchPageList is the one that
     * returns ResultWithPagerDto.
     */
    List<CustomActivityExceptionalManagerDto> pageSearchList(CustomActivityExceptionalManagerSearchEntity searchEntity) throws ServiceException;

    void add(CustomActivityExceptionalManagerAddEntity addEntity) throws ServiceException;

    void update(CustomActivityExceptionalManagerUpdateEntity updateEntity) throws ServiceException;

    void delete(CustomActivityExceptionalManagerDeleteEntity deleteEntity) throws ServiceException;

}
