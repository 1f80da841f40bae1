package com.crm.activity.service;

import com.crm.rely.backend.core.dto.web.activity.close.function.WebActivityCloseFunctionDto;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginLeverageEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateActivationEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateCreditLossEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateGroupTypeEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateStatusEntity;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.view.CustomLoginBalanceAndTradeNumberView;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * The customers' trading logins.
 */
public interface CustomLoginService {

    /**
     * The row of a login, or null.
     */
    CustomLoginTable getByLogin(Long login) throws ServiceException;

    /**
     * The row of a customer's login, or null.
     */
    CustomLoginTable getByCustomIdAndLogin(Long customId, Long login) throws ServiceException;

    /**
     * All logins of a customer.
     */
    List<CustomLoginTable> getByCustomId(Long customId) throws ServiceException;

    /**
     * Each login of the customer with its balance, currency and trade count in the month yyyyMM.
     */
    List<CustomLoginBalanceAndTradeNumberView> getBalanceAndTradeNumberViewList(String yyyyMM, Long cId) throws ServiceException;

    /**
     * Changes a login's leverage.
     */
    void update(CustomLoginLeverageEntity entity) throws ServiceException;

    /**
     * Changes a login's activation.
     */
    void update(CustomLoginUpdateActivationEntity entity) throws ServiceException;

    /**
     * Changes a login's status.
     */
    void update(CustomLoginUpdateStatusEntity entity) throws ServiceException;

    /**
     * Closes (closed 1) or opens (else) the listed functions of a login.
     */
    void updateCloseFunctions(Long login, String closeFunctions, Integer closed) throws ServiceException;

    /**
     * Closes (closed 1) or opens (else) the listed functions of a login.
     */
    void updateCloseFunctions(Long login, List<WebActivityCloseFunctionDto> closeFunctions, Integer closed) throws ServiceException;

    /**
     * Changes a login's credit loss.
     */
    void updateCreditLoss(CustomLoginUpdateCreditLossEntity entity) throws ServiceException;

    /**
     * Changes a login's group type.
     */
    void updateGroupType(CustomLoginUpdateGroupTypeEntity entity) throws ServiceException;
}
