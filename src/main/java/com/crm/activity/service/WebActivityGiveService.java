package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.give.WebActivityGiveConfigDto;
import com.crm.rely.backend.core.dto.web.activity.give.WebActivityGiveSearchDto;
import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveAddEntity;
import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveSearchListEntity;
import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityGiveTable;
import com.crm.rely.backend.exception.ServiceException;

import org.springframework.web.multipart.MultipartFile;

/**
 * The two pageSearchList overloads differ only in their search entity type, and both return a
 * paged result. The updateNumber overloads accept either an already loaded table row or an id.
 * giveAmount is an int, so it is limited to the int range. getByAgentId selects the configuration
 * by both agentId and loginType. validated declares ServiceException, while uploadFile declares
 * the broad Exception and returns the file url.
 */
public interface WebActivityGiveService {

    /**
     * 根据id获取记录
     *
     * @param id id
     * @return BaseResultDto<WebActivityGiveSearchDto>
     * @throws ServiceException ServiceException
     */
    BaseResultDto<WebActivityGiveSearchDto> searchSingle(Long id) throws ServiceException;

    /**
     * 根据id获取记录
     *
     * @param id id
     * @return WebActivityGiveTable
     * @throws ServiceException ServiceException
     */
    WebActivityGiveTable getById(Long id) throws ServiceException;

    /**
     * 根据条件模糊查询分页信息
     *
     * @param searchEntity searchEntity
     * @return ResultWithPagerDto<WebActivityGiveSearchDto>
     * @throws ServiceException ServiceException
     */
    ResultWithPagerDto<WebActivityGiveSearchDto> pageSearchList(WebActivityGiveSearchEntity searchEntity) throws ServiceException;

    /**
     * 根据条件模糊查询分页信息
     *
     * @param searchListEntity searchListEntity
     * @return ResultWithPagerDto<WebActivityGiveSearchDto>
     * @throws ServiceException ServiceException
     */
    ResultWithPagerDto<WebActivityGiveSearchDto> pageSearchList(WebActivityGiveSearchListEntity searchListEntity) throws ServiceException;

    /**
     * 新增记录
     *
     * @param addEntity addEntity
     * @throws ServiceException ServiceException
     */
    void add(WebActivityGiveAddEntity addEntity) throws ServiceException;

    /**
     * 更新记录
     *
     * @param updateEntity updateEntity
     * @throws ServiceException ServiceException
     */
    void update(WebActivityGiveUpdateEntity updateEntity) throws ServiceException;

    /**
     * 删除记录
     *
     * @param deleteEntity deleteEntity
     * @throws ServiceException ServiceException
     */
    void delete(WebActivityGiveDeleteEntity deleteEntity) throws ServiceException;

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

    /**
     * 更新赠金总额
     *
     * @param table       table
     * @param giveAmount  giveAmount
     * @throws ServiceException ServiceException
     */
    void updateNumber(WebActivityGiveTable table, int giveAmount) throws ServiceException;

    /**
     * 更新赠金总额
     *
     * @param id          id
     * @param giveAmount  giveAmount
     * @throws ServiceException ServiceException
     */
    void updateNumber(Long id, int giveAmount) throws ServiceException;

    /**
     * 根据代理商id获取配置
     *
     * @param agentId agentId
     * @param loginType loginType
     * @return WebActivityGiveConfigDto
     * @throws ServiceException ServiceException
     */
    WebActivityGiveConfigDto getByAgentId(Long agentId, Long loginType) throws ServiceException;

}
