package com.crm.activity.service;

import com.crm.rely.backend.exception.ServiceException;

/**
 * The activity tags that customers hold.
 */
public interface CustomActivityTagService {

    /**
     * Whether the customer holds the tag of the activity with this code.
     */
    boolean existsByActivityCode(String code, Long customId) throws ServiceException;
}
