/*
 * Contract for customers' applications to activities. It covers saving, approving, completing and
 * undoing completion, updating, deleting, listing, searching, exporting, and checking a login's
 * closed functions. Failures surface as ServiceException, except approve, which may throw any
 * Exception.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.CustomActivityApplyInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.CustomActivityApplySearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplyAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplyApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplyDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplyInfoEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplySearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplyUpdateEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityValidatedCloseFunctionEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityValidatedLoginsCloseFunctionEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomInfoEntity;
import com.crm.rely.backend.core.pojo.view.CustomActivityApplyExportView;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;
import java.util.Map;

public interface CustomActivityApplyService {

    /**
     * The caller passes the customer separately from the apply data.
     */
    void save(CustomActivityApplyAddEntity entity, CustomInfoEntity customInfoEntity) throws ServiceException;

    /**
     * Takes the customer id beside the apply id, so a request is tied to its customer.
     */
    void applyComplete(SingleLongEntity entity, Long customId) throws ServiceException;

    /**
     * Paged result built from the same search entity that searchList and exportList use.
     */
    ResultWithPagerDto<CustomActivityApplySearchDto> pageList(CustomActivityApplySearchEntity entity) throws ServiceException;

    BaseResultDto<List<CustomActivityApplyInfoDto>> getInfo(CustomActivityApplyInfoEntity entity) throws ServiceException;

    /**
     * Declares no checked exception. Returns a string-keyed map of lists of strings.
     */
    Map<String, List<String>> getActivityLoginCloseFunctions(List<Long> logins);

    /**
     * May throw any Exception, so callers must handle more than ServiceException.
     */
    void approve(CustomActivityApplyApproveEntity entity) throws Exception;

    void deComplete(SingleLongEntity entity) throws ServiceException;

    void complete(CustomActivityApplyApproveEntity entity) throws ServiceException;

    void delete(CustomActivityApplyDeleteEntity entity) throws ServiceException;

    void update(CustomActivityApplyUpdateEntity entity) throws ServiceException;

    /**
     * Checks one login.
     */
    void validatedLoginCloseFunction(CustomActivityValidatedCloseFunctionEntity entity) throws ServiceException;

    /**
     * Checks a list of single-login entities.
     */
    void validatedLoginsCloseFunction(List<CustomActivityValidatedCloseFunctionEntity> entitys) throws ServiceException;

    /**
     * Checks one entity that carries several logins.
     */
    void validatedLoginsCloseFunction(CustomActivityValidatedLoginsCloseFunctionEntity entity) throws ServiceException;

    ResultWithPagerDto<CustomActivityApplySearchDto> searchList(CustomActivityApplySearchEntity entity) throws ServiceException;

    /**
     * Export rows for the search, returned as a plain list without a pager.
     */
    List<CustomActivityApplyExportView> exportList(CustomActivityApplySearchEntity entity) throws ServiceException;

    /**
     * One search row by its id.
     */
    CustomActivityApplySearchDto searchSingle(Long id) throws ServiceException;
}
