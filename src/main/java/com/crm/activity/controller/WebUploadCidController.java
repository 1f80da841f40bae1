package com.crm.activity.controller;

import com.crm.activity.service.WebUploadCidDetailService;
import com.crm.activity.service.WebUploadCidService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.upload.WebUploadCidDto;
import com.crm.rely.backend.core.dto.web.upload.detail.WebUploadCidDetailDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.web.upload.WebUploadCidAddEntity;
import com.crm.rely.backend.core.entity.web.upload.WebUploadCidDeleteEntity;
import com.crm.rely.backend.core.entity.web.upload.WebUploadCidSearchPageEntity;
import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailDeleteEntity;
import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailSearchPageEntity;
import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailUpdateEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 上传客户群
 **/
@RestController
@RequestMapping("/web/upload/cid")
public class WebUploadCidController {

    @Autowired
    private WebUploadCidService webUploadCidService;

    @Autowired
    private WebUploadCidDetailService webUploadCidDetailService;

    /**
    * @Description: 新增上传客户群
    **/
    @PostMapping("/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody@Validated WebUploadCidAddEntity entity) throws Exception {
        webUploadCidService.add(entity);
        return BaseResultDto.success();
    }

    /**
    * @Description: 分页获取上传客户群列表
    **/
    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebUploadCidDto> pageList(@RequestBody@Validated WebUploadCidSearchPageEntity entity,
                                                             InfoEntity infoEntity) throws Exception {
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())
                || PrefixEnum.PREFIX_MARKET.equals(infoEntity.getPrefix())) {
            entity.setAddUser(infoEntity.getIbInfo().getId());
        } else {
            entity.setAddUser(null);
        }
        ResultWithPagerDto<WebUploadCidDto> result = webUploadCidService.searchPageList(entity);
        return result;
    }

    /**
     * @Description: 获取单个记录
     **/
    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto<WebUploadCidDto> single(@RequestBody@Validated SingleLongEntity entity) throws Exception {
        WebUploadCidDto marketEmailListDto = webUploadCidService.searchSingle(entity);
        return BaseResultDto.success(marketEmailListDto);
    }

    /**
     * @Description: 分页获取上传详情列表
     **/
    @PostMapping("/manager/search/list/detail")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebUploadCidDetailDto> pageListDetail(@RequestBody@Validated WebUploadCidDetailSearchPageEntity entity,
                                                                                                 InfoEntity infoEntity) throws Exception {
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())
                || PrefixEnum.PREFIX_MARKET.equals(infoEntity.getPrefix())) {
            entity.setAddUser(infoEntity.getIbInfo().getId());
        } else {
            entity.setAddUser(null);
        }
        ResultWithPagerDto<WebUploadCidDetailDto> result = webUploadCidDetailService.searchPageList(entity);
        return result;
    }

    /**
     * @Description: 获取单条详情记录
     **/
    @PostMapping("/manager/search/single/detail")
    @FeignClientAnnotation
    public BaseResultDto<WebUploadCidDetailDto> singleDetail(@RequestBody@Validated SingleLongEntity entity) throws Exception {
        WebUploadCidDetailDto marketUploadEmailDetailListDto = webUploadCidDetailService.searchSingle(entity);
        return BaseResultDto.success(marketUploadEmailDetailListDto);
    }

    /**
     * @Description: 更新详情
     **/
    @PostMapping("/manager/update/detail")
    @FeignClientAnnotation
    public BaseResultDto updateDetail(@RequestBody@Validated WebUploadCidDetailUpdateEntity entity) throws Exception {
        webUploadCidDetailService.update(entity);
        return BaseResultDto.success();
    }

    /**
     * @Description: 删除上传项目
     **/
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody@Validated WebUploadCidDeleteEntity entity) throws Exception {
        webUploadCidService.delete(entity);
        return BaseResultDto.success();
    }

    /**
     * @Description: 删除上传详情
     **/
    @PostMapping("/manager/delete/detail")
    @FeignClientAnnotation
    public BaseResultDto deleteDetail(@RequestBody@Validated WebUploadCidDetailDeleteEntity entity) throws Exception {
        webUploadCidDetailService.delete(entity);
        return BaseResultDto.success();
    }

}
