package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.oc.WebActivityOcFollowDto;
import com.crm.rely.backend.core.dto.web.activity.oc.WebActivityOcSearchDto;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAddEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcClickByCountrysEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcFollowAddEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcRegisterCallbackEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

/**
 * registerValid is the only method here that declares no checked exception and returns void. An
 * implementation can therefore only report failure through unchecked exceptions. adds takes a List
 * of the same entity that add takes. followAdd and followList handle follow records, and
 * followList returns the records for one id as a plain List. There is no getById, so single
 * lookups go through searchSingle, which wraps its result in a BaseResultDto.
 */
public interface WebActivityOcService {

    /**
     * 根据id获取记录
     *
     * @param id id
     * @return BaseResultDto<WebActivityOcSearchDto>
     * @throws ServiceException ServiceException
     */
    BaseResultDto<WebActivityOcSearchDto> searchSingle(Long id) throws ServiceException;

    /**
     * 根据条件模糊查询分页信息
     *
     * @param searchEntity searchEntity
     * @return ResultWithPagerDto<WebActivityOcSearchDto>
     * @throws ServiceException ServiceException
     */
    ResultWithPagerDto<WebActivityOcSearchDto> pageSearchList(WebActivityOcSearchEntity searchEntity) throws ServiceException;

    /**
     * 新增记录
     *
     * @param addEntity addEntity
     * @throws ServiceException ServiceException
     */
    void add(WebActivityOcAddEntity addEntity) throws ServiceException;

    /**
     * 新增记录
     *
     * @param addEntities addEntities
     * @throws ServiceException ServiceException
     */
    void adds(List<WebActivityOcAddEntity> addEntities) throws ServiceException;

    /**
     * 更新记录
     *
     * @param updateEntity updateEntity
     * @throws ServiceException ServiceException
     */
    void update(WebActivityOcUpdateEntity updateEntity) throws ServiceException;

    /**
     * 删除记录
     *
     * @param deleteEntity deleteEntity
     * @throws ServiceException ServiceException
     */
    void delete(WebActivityOcDeleteEntity deleteEntity) throws ServiceException;

    /**
     * 注册回调验证
     *
     * @param callbackEntity callbackEntity
     */
    void registerValid(WebActivityOcRegisterCallbackEntity callbackEntity);

    /**
     * 跟进记录新增
     *
     * @param followAddEntity followAddEntity
     * @throws ServiceException ServiceException
     */
    void followAdd(WebActivityOcFollowAddEntity followAddEntity) throws ServiceException;

    /**
     * 跟进记录查询
     *
     * @param id id
     * @return List<WebActivityOcFollowDto>
     * @throws ServiceException ServiceException
     */
    List<WebActivityOcFollowDto> followList(Long id) throws ServiceException;

    /**
     * Allocates up to the rule's number of unallocated leads of the countries to the agent of the
     * IB number, as a manager's allocation does.
     */
    void clickAllocationRosterByCountrys(WebActivityOcClickByCountrysEntity entity);
}
