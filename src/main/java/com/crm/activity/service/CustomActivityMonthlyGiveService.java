/*
 * Declares the service contract for monthly give activity records. Callers can read activity info
 * and amount levels, add, cancel, complete and reimburse records, apply and confirm gives, and
 * search as a list, a paged result, an export list or an import list. The search methods share one
 * searcher entity, and giveApply and giveConfirm share one update entity.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.monthly.CustomActivityMonthlyGiveDto;
import com.crm.rely.backend.core.dto.custom.activity.monthly.CustomActivityMonthlyRuleDto;
import com.crm.rely.backend.core.dto.web.activity.WebActivityInfoDto;
import com.crm.rely.backend.core.entity.custom.activity.monthly.CustomActivityMonthlyGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.monthly.CustomActivityMonthlyGiveAmountEntity;
import com.crm.rely.backend.core.entity.custom.activity.monthly.CustomActivityMonthlyGiveSearcherEntity;
import com.crm.rely.backend.core.entity.custom.activity.monthly.CustomActivityMonthlyGiveUpdateEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityMonthlyGiveTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivityMonthlyGiveService {

    public WebActivityInfoDto getInfo(InfoEntity entity) throws ServiceException;

    /**
     * Returns a boxed Boolean, so an implementation may hand back null as well as true or false.
     */
    public Boolean getInfoOld(Long customId) throws ServiceException;

    public List<CustomActivityMonthlyRuleDto> getAmountLevel(CustomActivityMonthlyGiveAmountEntity entity) throws ServiceException;

    void add(CustomActivityMonthlyGiveAddEntity entity) throws ServiceException;

    public List<CustomActivityMonthlyGiveDto> customSearcherList(CustomActivityMonthlyGiveSearcherEntity entity) throws ServiceException;

    public void cancel(Long id, Long customId) throws ServiceException;

    /**
     * Returns the same rule DTO type that getAmountLevel returns, but selects it by a record id
     * and a customId rather than an amount entity.
     */
    public List<CustomActivityMonthlyRuleDto> getGiveList(Long id, Long customId) throws ServiceException;

    /**
     * giveApply and giveConfirm take the same update entity type, so one request object can be
     * passed to both calls.
     */
    public void giveApply(CustomActivityMonthlyGiveUpdateEntity entity) throws ServiceException;


    ResultWithPagerDto<CustomActivityMonthlyGiveDto> pageList(CustomActivityMonthlyGiveSearcherEntity entity) throws ServiceException;

    /**
     * complete, reimburse, monthlyGiveCompleteTask and importCustomloginList declare the broad
     * Exception rather than ServiceException.
     */
    void complete(Long id) throws Exception;

    void giveConfirm(CustomActivityMonthlyGiveUpdateEntity entity) throws ServiceException;

    void reimburse(Long id) throws Exception;

    void monthlyGiveCompleteTask() throws Exception;

    /**
     * Unlike customSearcherList and pageList, which take the same searcher entity, this export
     * form declares no checked exception.
     */
    List<CustomActivityMonthlyGiveDto> searcherListExport(CustomActivityMonthlyGiveSearcherEntity entity);

    CustomActivityMonthlyGiveTable getMonthlyGive(Long id);

    List<CustomActivityMonthlyGiveDto> importCustomloginList(CustomActivityMonthlyGiveSearcherEntity entity) throws Exception;
}
