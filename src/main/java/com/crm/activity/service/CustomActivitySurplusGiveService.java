/*
 * Declares the service contract for surplus give activity records. Callers can read activity info,
 * list accounts for a dropdown, read deposit-amount rules, add records, and recover credit on,
 * cancel and complete a record. Records can be searched as a list, a paged result or an export
 * list, and a single table row can be fetched by id.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.surplus.CustomActivitySurplusGiveDto;
import com.crm.rely.backend.core.dto.custom.activity.surplus.CustomActivitySurplusRuleDto;
import com.crm.rely.backend.core.dto.ib.account.AccountDropdownDto;
import com.crm.rely.backend.core.dto.web.activity.WebActivityInfoDto;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusGiveAmountEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusGiveSearcherEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.ib.account.AccountInfoListEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivitySurplusGiveTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface CustomActivitySurplusGiveService {

    public WebActivityInfoDto getInfo(InfoEntity entity) throws ServiceException;

    /**
     * Returns a boxed Boolean, so null is a possible result alongside true and false.
     */
    public Boolean getInfoOld(Long customId) throws ServiceException;

    /**
     * The only method here that wraps its list in a BaseResultDto, and it declares the broad
     * Exception instead of ServiceException.
     */
    public BaseResultDto<List<AccountDropdownDto>> accountDropdown(AccountInfoListEntity entity) throws Exception;

    public List<CustomActivitySurplusRuleDto> getDepositAmount(CustomActivitySurplusGiveAmountEntity entity) throws ServiceException;

    void add(CustomActivitySurplusGiveAddEntity entity) throws ServiceException;

    public List<CustomActivitySurplusGiveDto> customSearcherList(CustomActivitySurplusGiveSearcherEntity entity) throws ServiceException;

    /**
     * recoverCreadit, cancel and complete take a record id plus an InfoEntity, where the dollar
     * and monthly services take a customId instead.
     */
    public void recoverCreadit(Long id, InfoEntity entity) throws ServiceException;

    public void cancel(Long id, InfoEntity entity) throws ServiceException;

    public ResultWithPagerDto<CustomActivitySurplusGiveDto> pageList(CustomActivitySurplusGiveSearcherEntity entity) throws ServiceException;

    public void complete(Long id, InfoEntity entity) throws ServiceException;

    /**
     * Takes no argument and declares only ServiceException.
     */
    void surplusGiveCompleteTask() throws ServiceException;

    List<CustomActivitySurplusGiveDto> searcherListExport(CustomActivitySurplusGiveSearcherEntity entity);

    /**
     * getSurplusGive is overloaded: this form adds a procInstId to the id, the other takes the id
     * alone; both return the table object and declare no checked exception.
     */
    CustomActivitySurplusGiveTable getSurplusGive(Long id, Long procInstId);

    CustomActivitySurplusGiveTable getSurplusGive(Long id);
}
