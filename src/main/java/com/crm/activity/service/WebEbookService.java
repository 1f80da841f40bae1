package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.book.WebEbookSearchDto;
import com.crm.rely.backend.core.entity.web.book.WebEbookAddEntity;
import com.crm.rely.backend.core.entity.web.book.WebEbookDeleteEntity;
import com.crm.rely.backend.core.entity.web.book.WebEbookSearchListEntity;
import com.crm.rely.backend.core.entity.web.book.WebEbookUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebEbookTable;
import com.crm.rely.backend.exception.ServiceException;

/**
 * searchSingle wraps the DTO in a BaseResultDto, while getById returns the raw table row for the
 * same id. pageSearchList is the only list query and returns a paged result. add, update and
 * delete each take their own entity type, and every method declares ServiceException.
 */
public interface WebEbookService {

    /**
     * 根据id获取记录
     *
     * @param id id
     * @return BaseResultDto<WebEbookSearchDto>
     * @throws ServiceException ServiceException
     */
    BaseResultDto<WebEbookSearchDto> searchSingle(Long id) throws ServiceException;

    /**
     * 根据id获取记录
     *
     * @param id id
     * @return WebEbookTable
     * @throws ServiceException ServiceException
     */
    WebEbookTable getById(Long id) throws ServiceException;

    /**
     * 根据条件模糊查询分页信息
     *
     * @param searchListEntity searchListEntity
     * @return ResultWithPagerDto<WebEbookSearchDto>
     * @throws ServiceException ServiceException
     */
    ResultWithPagerDto<WebEbookSearchDto> pageSearchList(WebEbookSearchListEntity searchListEntity) throws ServiceException;

    /**
     * 新增记录
     *
     * @param addEntity addEntity
     * @throws ServiceException ServiceException
     */
    void add(WebEbookAddEntity addEntity) throws ServiceException;

    /**
     * 更新记录
     *
     * @param updateEntity updateEntity
     * @throws ServiceException ServiceException
     */
    void update(WebEbookUpdateEntity updateEntity) throws ServiceException;

    /**
     * 删除记录
     *
     * @param deleteEntity deleteEntity
     * @throws ServiceException ServiceException
     */
    void delete(WebEbookDeleteEntity deleteEntity) throws ServiceException;

}
