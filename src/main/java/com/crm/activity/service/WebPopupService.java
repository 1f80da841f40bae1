package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.popup.WebPopupSearchDto;
import com.crm.rely.backend.core.entity.web.popup.WebPopupAddEntity;
import com.crm.rely.backend.core.entity.web.popup.WebPopupDeleteEntity;
import com.crm.rely.backend.core.entity.web.popup.WebPopupSearchListEntity;
import com.crm.rely.backend.core.entity.web.popup.WebPopupUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebPopupTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

import org.springframework.web.multipart.MultipartFile;

/**
 * 服务接口
 *
 */
public interface WebPopupService {
    /**
     * 根据主键Id，进行单条查询
     *
     * @param id 弹窗的主键Id
     * @throws ServiceException 处理过程发生的异常
     */
    BaseResultDto<WebPopupSearchDto> searchSingle(Long id) throws ServiceException;

    /**
     * 根据主键Id，进行单条查询
     *
     * @param id 弹窗的主键Id
     * @throws ServiceException 处理过程发生的异常
     */
    WebPopupTable getById(Long id) throws ServiceException;

    /**
     * 列表
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    List<WebPopupSearchDto> pageSearchList(WebPopupSearchListEntity entity) throws ServiceException;

    /**
     * 分页列表
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    ResultWithPagerDto<WebPopupSearchDto> pageSearchPageList(WebPopupSearchListEntity entity) throws ServiceException;

    /**
     * 添加
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void add(WebPopupAddEntity entity) throws ServiceException;

    /**
     * 编辑
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void update(WebPopupUpdateEntity entity) throws ServiceException;

    /**
     * 删除
     *
     * @param entity 请求实体
     * @throws ServiceException 处理过程发生的异常
     */
    void delete(WebPopupDeleteEntity entity) throws ServiceException;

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
