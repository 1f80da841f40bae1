/*
 * Reads and stores system configuration rows through the repository. A missing or short lookup
 * becomes a ServiceException with the code "system_error", so the two read methods never return
 * null.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.SysConfigRepository;
import com.crm.activity.service.SysConfigService;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Title: SysConfigServiceImpl</p>
 */

@Service
public class SysConfigServiceImpl implements SysConfigService {
    @Autowired
    private SysConfigRepository configRepository;


    @Override
    public List<SysConfigTable> getByCodes(List<String> codes) throws ServiceException {
        // A null or empty list fails before any query is run.
        if (codes == null || codes.size() <= 0) {
            throw new ServiceException("system_error");
        }
        List<SysConfigTable> sysConfigTables = configRepository.getByCodeIn(codes);
        // Only the counts are compared. Asking for 3 codes and getting 2 rows throws, but which
        // codes matched is not checked.
        if (sysConfigTables == null || sysConfigTables.size() < codes.size()) {
            throw new ServiceException("system_error");
        }
        return sysConfigTables;
    }

    @Override
    public SysConfigTable getByCode(String code) throws ServiceException {
        if (Strings.isNullOrEmpty(code)) {
            throw new ServiceException("system_error");
        }
        SysConfigTable sysConfigTable = configRepository.getByCode(code);
        if (sysConfigTable == null) {
            throw new ServiceException("system_error");
        }
        return sysConfigTable;
    }

    @Override
    public void save(SysConfigTable table) throws ServiceException {
        // The table goes to the repository as given, with no checks here.
        configRepository.save(table);
    }
}
