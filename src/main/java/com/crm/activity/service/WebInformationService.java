package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.information.WebInformationSearchDto;
import com.crm.rely.backend.core.entity.web.information.WebInformationAddEntity;
import com.crm.rely.backend.core.entity.web.information.WebInformationDeleteEntity;
import com.crm.rely.backend.core.entity.web.information.WebInformationSearchListEntity;
import com.crm.rely.backend.core.entity.web.information.WebInformationUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebInformationTable;
import com.crm.rely.backend.exception.ServiceException;

import org.springframework.web.multipart.MultipartFile;

/**
 * （融资资讯）服务接口
 *
 */
public interface WebInformationService {
    /**
     * 根据主键Id，进行单条查询
     *
     * @param id 融资资讯的主键Id
     * @throws ServiceException 处理过程发生的异常
     */
    BaseResultDto<WebInformationSearchDto> searchSingle(Long id) throws ServiceException;

    /**
     * 根据主键Id，进行单条查询
     *
     * @param id 融资资讯的主键Id
     * @throws ServiceException 处理过程发生的异常
     */
    WebInformationTable getById(Long id) throws ServiceException;

    /**
     * 分页列表
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    ResultWithPagerDto<WebInformationSearchDto> pageSearchList(WebInformationSearchListEntity entity) throws ServiceException;

    /**
     * 添加
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void add(WebInformationAddEntity entity) throws ServiceException;

    /**
     * 编辑
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void update(WebInformationUpdateEntity entity) throws ServiceException;

    /**
     * 删除
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void delete(WebInformationDeleteEntity entity) throws ServiceException;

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
}
