package com.crm.activity.controller;

import com.crm.activity.service.WebPopupService;
import com.crm.login.rely.backend.controller.BaseLoginController;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.popup.WebPopupSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.popup.WebPopupAddEntity;
import com.crm.rely.backend.core.entity.web.popup.WebPopupDeleteEntity;
import com.crm.rely.backend.core.entity.web.popup.WebPopupSearchListEntity;
import com.crm.rely.backend.core.entity.web.popup.WebPopupUpdateEntity;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @Description 弹出框
 **/
@RestController
@RequestMapping("/web/popup")
public class WebPopupController extends BaseLoginController {

    @Autowired
    private WebPopupService service;

    /**
     * 客户列表
     */
    @PostMapping("/custom/list")
    @FeignClientAnnotation
    public BaseResultDto<List<WebPopupSearchDto>> customList(@RequestBody@Validated WebPopupSearchListEntity entity) throws Exception {
        entity.setValid(1);
        entity.setTime(new Date());
        if (entity.getLang() == null) {
            entity.setLang("cn");
        }
        List<WebPopupSearchDto> dtos = service.pageSearchList(entity);
        return BaseResultDto.success(dtos);
    }
    /**
     * 客户获取单条
     */
    @PostMapping("/custom/single")
    @FeignClientAnnotation
    public BaseResultDto<WebPopupSearchDto> customSingle(@RequestBody@Validated SingleLongEntity entity)
            throws Exception {
        BaseResultDto<WebPopupSearchDto> result = service.searchSingle(entity.getId());
        return result;
    }

    /**
     * 新增
     */
    @PostMapping("/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody@Validated WebPopupAddEntity entity) throws Exception {
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        service.add(entity);
        return BaseResultDto.success();
    }
    /**
    * @Description: 删除
    **/
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody@Validated WebPopupDeleteEntity entity) throws Exception {
        service.delete(entity);
        return BaseResultDto.success();
    }
    /**
     * 更新信息
     */
    @PostMapping("/manager/update")
    @FeignClientAnnotation
    public BaseResultDto update(@RequestBody@Validated WebPopupUpdateEntity entity) throws Exception {
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        service.update(entity);
        return BaseResultDto.success();
    }
    /**
     * 后台分页列表
     */
    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebPopupSearchDto> pageSearchList(@RequestBody@Validated WebPopupSearchListEntity entity) throws Exception {
        ResultWithPagerDto<WebPopupSearchDto> result = service.pageSearchPageList(entity);
        return result;
    }

    /**
     * 后台通知获取单个
     */
    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto<WebPopupSearchDto> single(@RequestBody@Validated SingleLongEntity entity)
            throws Exception {
        BaseResultDto<WebPopupSearchDto> result = service.searchSingle(entity.getId());
        return result;
    }

    /**
     * 上传文件
     */
    @PostMapping("/manager/upload")
    @FeignClientAnnotation
    public BaseResultDto upload(@RequestParam(value = "file", required = false) MultipartFile file) throws Exception {
        service.validated(file);
        String path = service.uploadFile(file);
        return BaseResultDto.success("upload_success", path);
    }

}
