package com.crm.activity.service;

import com.crm.rely.backend.core.dto.custom.CustomGetCidDto;
import com.crm.rely.backend.core.entity.custom.info.CustomSearchGetCidEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomUpdateBalanceEntity;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;
import java.util.List;

/**
 * Customers: who they are, which activities they are in, and their wallet balance.
 */
public interface CustomInfoService {

    /**
     * The customers chosen by the entity's filters, with their cId and country.
     */
    List<CustomGetCidDto> getCidList(CustomSearchGetCidEntity entity) throws ServiceException;

    /**
     * The customer of a cId, or null.
     */
    CustomGetCidDto getFirstByCustomCid(Long cId) throws ServiceException;

    /**
     * The customer of an id, or null.
     */
    CustomInfoTable getFirstByCustomId(Long customId) throws ServiceException;

    /**
     * How many running activities other than the one of the code the login is in.
     */
    Integer countActivityActiveByNotCode(Long customId, Long login, String code) throws ServiceException;

    /**
     * How many running activities other than the one of the code the customer is in.
     */
    Integer countActivityActiveByNotCode(Long customId, String code) throws ServiceException;

    /**
     * How many activities other than the one of the code the customer has joined, running or not.
     */
    Integer countActivityByNotCode(Long customId, String code) throws ServiceException;

    /**
     * Credits the customer's wallet.
     */
    void updateBalance(Long customId, BigDecimal amount) throws ServiceException;

    /**
     * Credits the customer's wallet, with a note on its history.
     */
    void updateBalance(Long customId, BigDecimal amount, String note) throws ServiceException;

    /**
     * Credits each customer's wallet.
     */
    void updateBalance(List<CustomUpdateBalanceEntity> entities) throws ServiceException;
}
