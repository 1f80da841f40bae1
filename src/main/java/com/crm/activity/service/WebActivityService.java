package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.WebActivityDropdownDto;
import com.crm.rely.backend.core.dto.web.activity.WebActivitySearchDto;
import com.crm.rely.backend.core.entity.web.activity.WebActivityAddEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivityDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivityDropdownEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivitySearchEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivitySearchListEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivityUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 服务接口
 *
 */
public interface WebActivityService {
    /**
     * 根据主键Id，进行单条查询
     *
     * @param id 会议和培训的主键Id
     * @throws ServiceException 处理过程发生的异常
     */
    BaseResultDto<WebActivitySearchDto> searchSingle(Long id) throws ServiceException;

    /**
     * 根据主键Id，进行单条查询
     *
     * @param id 会议和培训的主键Id
     * @throws ServiceException 处理过程发生的异常
     */
    WebActivityTable getById(Long id) throws ServiceException;

    /**
     * 分页列表
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    ResultWithPagerDto<WebActivitySearchDto> pageSearchList(WebActivitySearchEntity entity) throws ServiceException;

    /**
     * 分页列表
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    ResultWithPagerDto<WebActivitySearchDto> pageSearchList(WebActivitySearchListEntity entity) throws ServiceException;

    /**
     * 添加
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void add(WebActivityAddEntity entity) throws ServiceException;

    /**
     * 编辑
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void update(WebActivityUpdateEntity entity) throws ServiceException;

    /**
     * 删除
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void delete(WebActivityDeleteEntity entity) throws ServiceException;

    /**
     * 验证文件是否合法
     *
     * @param file 上传的文件
     * @throws ServiceException 处理过程发生的异常
     */
    void validated(MultipartFile file) throws ServiceException;

    /**
     * 上传文件
     *
     * @param file 上传的文件
     * @return 上传成功的文件路径
     * @throws ServiceException 处理过程发生的异常
     */
    String uploadFile(MultipartFile file) throws Exception;

    /**
     * 更新会议数量
     *
     * @param table  会议实体
     * @param number 数量
     * @throws ServiceException 处理过程发生的异常
     */
    void updateNumber(WebActivityTable table, int number) throws ServiceException;

    /**
     * 根据会议Id，更新数量
     *
     * @param id     会议编号
     * @param number 数量
     * @throws ServiceException 处理过程发生的异常
     */
    void updateNumber(Long id, int number) throws ServiceException;

    /**
     * 获取下拉表
     *
     * @param dto 获取下拉表请求entity
     * @throws ServiceException 处理过程发生的异常
     */
    BaseResultDto<List<WebActivityDropdownDto>> getDropdown(WebActivityDropdownEntity dto) throws Exception;
}
