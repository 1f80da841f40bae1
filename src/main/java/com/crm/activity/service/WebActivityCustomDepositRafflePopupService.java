package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupSearchDto;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupAddEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupSearchListEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityCustomDepositRafflePopupTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * searchSingle wraps the DTO in a BaseResultDto, while getById returns the raw table row for the
 * same id. Despite its name, pageSearchList returns a plain List, and pageSearchPageList returns
 * the paged result. Both take the same search entity type. add, update and delete each take their
 * own entity type, and every method declares ServiceException.
 */
public interface WebActivityCustomDepositRafflePopupService {

    /**
     * 根据id获取记录
     *
     * @param id id
     * @return BaseResultDto<WebActivityCustomDepositRafflePopupSearchDto>
     * @throws ServiceException ServiceException
     */
    BaseResultDto<WebActivityCustomDepositRafflePopupSearchDto> searchSingle(Long id) throws ServiceException;

    /**
     * 根据id获取记录
     *
     * @param id id
     * @return WebActivityCustomDepositRafflePopupTable
     * @throws ServiceException ServiceException
     */
    WebActivityCustomDepositRafflePopupTable getById(Long id) throws ServiceException;

    /**
     * 根据条件模糊查询集合
     *
     * @param searchListEntity searchListEntity
     * @return List<WebActivityCustomDepositRafflePopupSearchDto>
     * @throws ServiceException ServiceException
     */
    List<WebActivityCustomDepositRafflePopupSearchDto> pageSearchList(WebActivityCustomDepositRafflePopupSearchListEntity searchListEntity) throws ServiceException;

    /**
     * 根据条件模糊查询分页信息
     *
     * @param searchListEntity searchListEntity
     * @return ResultWithPagerDto<WebActivityCustomDepositRafflePopupSearchDto>
     * @throws ServiceException ServiceException
     */
    ResultWithPagerDto<WebActivityCustomDepositRafflePopupSearchDto> pageSearchPageList(WebActivityCustomDepositRafflePopupSearchListEntity searchListEntity) throws ServiceException;

    /**
     * 新增记录
     *
     * @param addEntity addEntity
     * @throws ServiceException ServiceException
     */
    void add(WebActivityCustomDepositRafflePopupAddEntity addEntity) throws ServiceException;

    /**
     * 更新记录
     *
     * @param updateEntity updateEntity
     * @throws ServiceException ServiceException
     */
    void update(WebActivityCustomDepositRafflePopupUpdateEntity updateEntity) throws ServiceException;

    /**
     * 删除记录
     *
     * @param deleteEntity deleteEntity
     * @throws ServiceException ServiceException
     */
    void delete(WebActivityCustomDepositRafflePopupDeleteEntity deleteEntity) throws ServiceException;

}
