/*
 * Declares one lookup that returns a boxed Boolean for a login id and a permit type string.
 */
package com.crm.activity.service;

import com.crm.rely.backend.exception.ServiceException;

public interface CustomActivityLimitedRequiteService {
    Boolean getInfo(Long loginId, String permitType) throws ServiceException;
}
