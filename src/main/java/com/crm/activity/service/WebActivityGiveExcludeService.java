/*
 * Declares saving an entry for a platform and customId, and deleting entries by a list of ids.
 */
package com.crm.activity.service;

import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface WebActivityGiveExcludeService {

    void save(String platform, Long customId) throws ServiceException;

    void delete(List<Long> ids) throws ServiceException;
}
