package com.crm.activity.service;

import com.crm.rely.backend.core.entity.custom.wallet.history.CustomWalletHistoryAddEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * The two add overloads share a name and take either one entity or a List of entities. Both
 * declare ServiceException.
 */
public interface CustomWalletHistoryService {

    /**
     * 新增历史钱包记录
     * @param addEntity    入参
     * @throws ServiceException
     */
    void add(CustomWalletHistoryAddEntity addEntity) throws ServiceException;

    /**
     * 新增历史钱包记录
     * @param addEntityList    入参
     * @throws ServiceException
     */
    void add(List<CustomWalletHistoryAddEntity> addEntityList) throws ServiceException;

}
