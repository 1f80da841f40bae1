/*
 * Turns wallet history add entities into table rows and saves them, either one at a time or as a
 * batch. Both add methods build rows through getTable, which copies matching properties and stamps
 * each row with its own serial.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.CustomWalletHistoryRepository;
import com.crm.activity.service.CustomWalletHistoryService;
import com.crm.rely.backend.core.entity.custom.wallet.history.CustomWalletHistoryAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomWalletHistoryTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.GetRandom;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomWalletHistoryServiceImpl implements CustomWalletHistoryService {

    @Autowired
    private CustomWalletHistoryRepository repository;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(CustomWalletHistoryAddEntity entity) throws ServiceException {
        CustomWalletHistoryTable table = getTable(entity);
        repository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(List<CustomWalletHistoryAddEntity> entities) throws ServiceException {

        // A null or empty list returns before any save.
        if (entities == null || entities.isEmpty()) {
            return;
        }

        List<CustomWalletHistoryTable> tables = new ArrayList<>(entities.size());
        for (CustomWalletHistoryAddEntity entity : entities) {
            CustomWalletHistoryTable table = getTable(entity);
            tables.add(table);
        }

        // All rows go to the repository in one save call inside the transaction.
        repository.save(tables);
    }

    private String getSerial() {
        // GetRandom.getOrderNo is called with the CWH argument once per row, so rows in a batch
        // each get their own call.
        String serial = GetRandom.getOrderNo("CWH");
        return serial;
    }

    private CustomWalletHistoryTable getTable(CustomWalletHistoryAddEntity entity) {
        CustomWalletHistoryTable table = new CustomWalletHistoryTable();
        BeanUtils.copyProperties(entity, table);
        table.setSerial(getSerial());

        // source is set from its code after the copy. When the entity's source is null, the row's
        // source keeps whatever the copy left.
        if (entity.getSource() != null) {
            table.setSource(entity.getSource().getCode());
        }

        return table;
    }
}
