/*
 * Declares paged search, single lookup, deletion, approval and cancellation of applications, plus
 * a task method that takes no arguments; every method reports failure through ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.requite.CustomActivityRequiteApplyDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.requite.CustomActivityRequiteApplyApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.requite.CustomActivityRequiteApplyDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.requite.CustomActivityRequiteApplySearchEntity;
import com.crm.rely.backend.exception.ServiceException;

public interface CustomActivityRequiteApplyService {
    ResultWithPagerDto<CustomActivityRequiteApplyDto> pageList(CustomActivityRequiteApplySearchEntity searchEntity) throws ServiceException;

    CustomActivityRequiteApplyDto searchSingle(Long id) throws ServiceException;

    void delete(CustomActivityRequiteApplyDeleteEntity deleteEntity) throws ServiceException;

    void approve(CustomActivityRequiteApplyApproveEntity approveEntity) throws ServiceException;

    /**
     * Takes a SingleLongEntity wrapper instead of the bare Long id that searchSingle takes.
     */
    void cancel(SingleLongEntity singleLongEntity) throws ServiceException;

    /**
     * Takes no arguments and returns nothing, so any work it does must rely on state the
     * implementation reads for itself.
     */
    void customActivityRequiteApplyTask() throws ServiceException;
}
