/*
 * Answers whether a customer carries the tag for an activity code by counting matching rows
 * through the customer-info mapper. A null count and a zero count both mean no.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomInfoMapper;
import com.crm.activity.service.CustomActivityTagService;
import com.crm.rely.backend.exception.ServiceException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The activity tags of the customers, kept in custom_activity_tag.
 */
@Service
public class CustomActivityTagServiceImpl implements CustomActivityTagService {

    @Autowired
    private CustomInfoMapper customInfoMapper;

    @Override
    public boolean existsByActivityCode(String code, Long customId) throws ServiceException {
        Integer count = customInfoMapper.countActivityTag(code, customId);
        return count != null && count > 0;
    }
}
