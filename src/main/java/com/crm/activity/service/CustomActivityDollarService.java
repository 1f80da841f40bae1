/*
 * Declares the service contract for customer dollar activity records. Callers can fetch activity
 * info, add, activate and cancel records, read rules and give lists, apply a reward, and search as
 * a plain list, a paged result or an export list. The interface fixes only signatures: the
 * argument and result types, and the checked exceptions each method may throw.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.dollar.CustomActivityDollarDto;
import com.crm.rely.backend.core.dto.custom.activity.dollar.CustomActivityDollarGiveDto;
import com.crm.rely.backend.core.dto.custom.activity.dollar.CustomActivityDollarRuleDto;
import com.crm.rely.backend.core.dto.web.activity.WebActivityInfoDto;
import com.crm.rely.backend.core.entity.custom.activity.dollar.CustomActivityDollarAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.dollar.CustomActivityDollarGiveEntity;
import com.crm.rely.backend.core.entity.custom.activity.dollar.CustomActivityDollarSearcherEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDollarTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityDollarService {

    public WebActivityInfoDto getInfo(InfoEntity infoEntity) throws ServiceException;

    /**
     * add, activate and dollarCompleteTask declare the broad Exception, so callers must handle any
     * checked exception, not only ServiceException.
     */
    public void add(CustomActivityDollarAddEntity entity) throws Exception;

    /**
     * customSearcherList, pageList and searcherListExport all take the same searcher entity, so
     * one filter object can feed the plain, paged and export forms; only the first two declare
     * ServiceException.
     */
    public List<CustomActivityDollarDto> customSearcherList(CustomActivityDollarSearcherEntity entity) throws ServiceException;

    public List<CustomActivityDollarRuleDto> getCustomActivityRule(Long kind, Long customId) throws ServiceException;

    public void applyReward(CustomActivityDollarGiveEntity entity) throws ServiceException;

    /**
     * cancel and activityDollarGiveList both pair a record id with a customId.
     */
    public void cancel(Long id, Long customId) throws ServiceException;

    public List<CustomActivityDollarGiveDto> activityDollarGiveList(Long id, Long customId) throws ServiceException;

    /**
     * Takes a single Long named kyc and returns the table object itself rather than a DTO, with no
     * checked exception declared.
     */
    CustomActivityDollarTable getActivetyDollar(Long kyc);

    ResultWithPagerDto<CustomActivityDollarDto> pageList(CustomActivityDollarSearcherEntity entity) throws ServiceException;

    void activate(Long id) throws Exception;

    List<CustomActivityDollarDto> searcherListExport(CustomActivityDollarSearcherEntity entity);

    void dollarCompleteTask() throws Exception;
}
