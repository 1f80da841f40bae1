/*
 * Declares add, delete, update, paged search and single lookup for deposit give activity entries.
 * Each of the five methods takes its own request entity and may throw ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.deposit.WebActivityDepositGiveListDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.deposit.WebActivityDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.web.activity.deposit.WebActivityDepositGiveDeleteEntitys;
import com.crm.rely.backend.core.entity.web.activity.deposit.WebActivityDepositGiveSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.deposit.WebActivityDepositGiveUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface WebActivityDepositGiveService {

    void add(WebActivityDepositGiveAddEntity entity) throws ServiceException;

    /**
     * Delete takes one request entity object rather than a list of ids.
     */
    void delete(WebActivityDepositGiveDeleteEntitys entitys) throws ServiceException;

    void update(WebActivityDepositGiveUpdateEntity entity) throws ServiceException;

    /**
     * searchPageList and searchSingle return the same list DTO type: a paged wrapper of many in
     * the first case, one item for a SingleLongEntity in the second.
     */
    ResultWithPagerDto<WebActivityDepositGiveListDto> searchPageList(WebActivityDepositGiveSearchEntity entity) throws ServiceException;

    WebActivityDepositGiveListDto searchSingle(SingleLongEntity entity) throws ServiceException;

}
