/*
 * Contract for reading and saving system config rows by code.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface SysConfigService {

    /**
     * Rows for several codes in one call.
     */
    List<SysConfigTable> getByCodes(List<String> codes) throws ServiceException;

    /**
     * Row for a single code.
     */
    SysConfigTable getByCode(String code) throws ServiceException;

    /**
     * Stores the given row.
     */
    void save(SysConfigTable table) throws ServiceException;
}
