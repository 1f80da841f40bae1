package com.crm.activity.service;

import com.crm.rely.backend.core.dto.activity.ucoin.CustomActivityUcoinDto;
import com.crm.rely.backend.core.dto.activity.ucoin.CustomActivityUcoinRewardDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.entity.custom.activity.ucoin.CustomActivityUcoinRewardSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * Each per-record action takes the record's Long id and the calling customer's id (null for a
 * manager), and getUcoinReward, complete, withdraw and cancel report through a returned
 * BaseResultDto.
 */
public interface CustomActivityUcoinRewardService {

    /**
     * The return type is a boxed Boolean, so unboxing a null result at a call site would throw a
     * NullPointerException.
     */
    Boolean getInfo() throws ServiceException;

    List<CustomActivityUcoinDto> customSearcherList(CustomActivityUcoinRewardSearchEntity searchEntity) throws ServiceException;

    BaseResultDto getUcoinReward(Long id) throws ServiceException;

    BaseResultDto complete(Long id, Long customId) throws ServiceException;

    BaseResultDto withdraw(Long id, Long customId) throws ServiceException;

    BaseResultDto cancel(Long id, Long customId) throws ServiceException;

    /**
     * The public modifier is redundant, because interface methods are implicitly public. The
     * method takes no argument.
     */
    public void customUcoinRewardTask() throws ServiceException;


    /**
     * This uses the same search entity type as customSearcherList, but it returns a paged result
     * instead of a plain List.
     */
    ResultWithPagerDto<CustomActivityUcoinRewardDto> pageList(CustomActivityUcoinRewardSearchEntity searchEntity) throws ServiceException;

}
