package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.custom.deposit.raffle.WebActivityCustomDepositRaffleWeekSearchDto;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.WebActivityCustomDepositRaffleAddEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.WebActivityCustomDepositRaffleDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.WebActivityCustomDepositRaffleUpdateEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.WebActivityCustomDepositRaffleWeekSearchListEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityCustomDepositRaffleWeekTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * Here pageSearchList returns the paged result and searchList returns a plain List, which is the
 * reverse of the naming in the popup service. add, update and delete take
 * WebActivityCustomDepositRaffle entity types without Week in their names. validated and
 * uploadFile both take a MultipartFile. validated declares ServiceException and returns nothing,
 * while uploadFile declares the broad Exception and returns the file url as a String.
 */
public interface WebActivityCustomDepositRaffleWeekService {

    /**
     * 根据id获取记录
     *
     * @param id id
     * @return BaseResultDto<WebActivityCustomDepositRaffleWeekSearchDto>
     * @throws ServiceException ServiceException
     */
    BaseResultDto<WebActivityCustomDepositRaffleWeekSearchDto> searchSingle(Long id) throws ServiceException;

    /**
     * 根据id获取记录
     *
     * @param id id
     * @return WebActivityCustomDepositRaffleWeekTable
     * @throws ServiceException ServiceException
     */
    WebActivityCustomDepositRaffleWeekTable getById(Long id) throws ServiceException;

    /**
     * 根据条件模糊查询分页信息
     *
     * @param searchListEntity searchListEntity
     * @return ResultWithPagerDto<WebActivityCustomDepositRaffleWeekSearchDto>
     * @throws ServiceException ServiceException
     */
    ResultWithPagerDto<WebActivityCustomDepositRaffleWeekSearchDto> pageSearchList(WebActivityCustomDepositRaffleWeekSearchListEntity searchListEntity) throws ServiceException;

    /**
     * 根据条件模糊查询集合
     *
     * @param searchListEntity searchListEntity
     * @return List<WebActivityCustomDepositRaffleWeekSearchDto>
     * @throws ServiceException ServiceException
     */
    List<WebActivityCustomDepositRaffleWeekSearchDto> searchList(WebActivityCustomDepositRaffleWeekSearchListEntity searchListEntity) throws ServiceException;

    /**
     * 新增记录
     *
     * @param addEntity addEntity
     * @throws ServiceException ServiceException
     */
    void add(WebActivityCustomDepositRaffleAddEntity addEntity) throws ServiceException;

    /**
     * 更新记录
     *
     * @param updateEntity updateEntity
     * @throws ServiceException ServiceException
     */
    void update(WebActivityCustomDepositRaffleUpdateEntity updateEntity) throws ServiceException;

    /**
     * 删除记录
     *
     * @param deleteEntity deleteEntity
     * @throws ServiceException ServiceException
     */
    void delete(WebActivityCustomDepositRaffleDeleteEntity deleteEntity) throws ServiceException;

    /**
     * 验证excel
     *
     * @param file file
     * @throws ServiceException ServiceException
     */
    void validated(MultipartFile file) throws ServiceException;

    /**
     * 上传文件
     *
     * @param file file
     * @return String 文件url
     * @throws Exception Exception
     */
    String uploadFile(MultipartFile file) throws Exception;

}
