package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.country.WebActivityCountryListDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.country.WebActivityCountryAddEntity;
import com.crm.rely.backend.core.entity.web.activity.country.WebActivityCountryDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.country.WebActivityCountrySearchEntity;
import com.crm.rely.backend.core.entity.web.activity.country.WebActivityCountryUpdateEntity;

/**
 * Unlike the other services here, every method declares the broad Exception, so callers must catch
 * or rethrow Exception itself. single takes a SingleLongEntity wrapper rather than a bare Long.
 * list returns a paged result.
 */
public interface WebActivityCountryService {

    /**
     * 新增
     *
     * @param addEntity    addEntity
     * @throws Exception
     */
    void add(WebActivityCountryAddEntity addEntity) throws Exception;

    /**
     * 删除
     *
     * @param deleteEntity    deleteEntity
     * @throws Exception
     */
    void delete(WebActivityCountryDeleteEntity deleteEntity) throws Exception;

    /**
     * 更新
     *
     * @param updateEntity    updateEntity
     * @throws Exception
     */
    void update(WebActivityCountryUpdateEntity updateEntity) throws Exception;


    /**
     * 查询单条记录
     *
     * @param singleLongEntity    singleLongEntity
     * @return WebActivityCountryListDto
     * @throws Exception
     */
    WebActivityCountryListDto single(SingleLongEntity singleLongEntity) throws Exception;


    /**
     * 查询列表
     *
     * @param webActivityCountrySearchEntity    webActivityCountrySearchEntity
     * @return ResultWithPagerDto<WebActivityCountryListDto>
     * @throws Exception
     */
    ResultWithPagerDto<WebActivityCountryListDto> list(WebActivityCountrySearchEntity webActivityCountrySearchEntity) throws Exception;


}
