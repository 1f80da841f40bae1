/*
 * Serves the give activity over HTTP POST, with customer endpoints under /custom and back-office
 * endpoints under /manager, all backed by one injected service. The customer list fills its search
 * entity from the caller's InfoEntity: valid 1, the current time, country, agent id, cId and the
 * IB id when present. Manager add and update stamp every login type in the request with the
 * request IP, one shared timestamp and the IB user id before saving; add also clears each login
 * type id. Upload validates the file before storing it and returns the stored path.
 */
package com.crm.activity.controller;

import com.crm.activity.service.WebActivityGiveService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.give.WebActivityGiveSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveAddEntity;
import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveSearchListEntity;
import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveUpdateEntity;
import com.crm.rely.backend.core.entity.web.activity.give.type.WebActivityGiveLoginTypeSaveEntity;
import com.crm.rely.backend.util.GetIpAndMac;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 *  赠送活动接口
 *
 */
@RestController
@RequestMapping("/web/activity/give")
public class WebActivityGiveController {
    /**
     * The only dependency; every handler ends in one call on it, and the controller adds no shared
     * state.
     */
    @Autowired
    private WebActivityGiveService webActivityService;

    /**
     * 客户获取列表
     *
     * @param entity 搜索信息
     * @param infoEntity 客户信息
     * @return 列表
     */
    @PostMapping("/custom/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebActivityGiveSearchDto> list(@RequestBody @Validated WebActivityGiveSearchEntity entity, InfoEntity infoEntity) throws Exception {
        // The customer list forces valid to 1 and the time to now, then copies country, agent id
        // and cId from the caller's custom info, so client-sent values for these fields are
        // replaced.
        entity.setValid(1);
        entity.setTime(new Date());
        // 客户信息
        entity.setCountry(infoEntity.getCustomInfo().getCountry());
        entity.setAgentId(infoEntity.getCustomInfo().getAgentId());
        // Without IB info, ibId is set to null explicitly rather than left as sent, so a
        // client-supplied ibId never survives when the caller has no IB info.
        if (infoEntity.getIbInfo() != null) {
            entity.setIbId(infoEntity.getIbInfo().getId());
        } else {
            entity.setIbId(null);
        }
        entity.setCId(infoEntity.getCustomInfo().getCId());
        // Uses the same service method name as the manager list, which passes a
        // WebActivityGiveSearchListEntity instead. The two overloaded list handlers are told apart
        // by parameter type and mapped to different paths.
        ResultWithPagerDto<WebActivityGiveSearchDto> result = webActivityService.pageSearchList(entity);
        return result;
    }

    /**
     * 客户获取详情
     *
     * @param entity 搜索信息
     * @return 详细
     */
    @PostMapping("/custom/single")
    @FeignClientAnnotation
    public BaseResultDto<WebActivityGiveSearchDto> single(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        BaseResultDto<WebActivityGiveSearchDto> result = webActivityService.searchSingle(entity.getId());
        return result;
    }


    /**
     * 后台新增
     *
     * @param entity  活动信息
     * @param request 请求
     * @return 返回信息
     */
    @PostMapping("/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated WebActivityGiveAddEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // A null valid flag defaults to 0; a value sent by the client is kept.
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        // The IP, timestamp and user id are computed once and shared by every login type, so all
        // rows from one request carry identical values. The user id comes from IB info, which must
        // be present or this call throws NullPointerException.
        String ip = GetIpAndMac.getIp(request);
        Date time = new Date();
        Long userId = infoEntity.getIbInfo().getId();
        // The login types list must be non-null for this loop; an empty list leaves nothing
        // stamped and add still runs.
        for (WebActivityGiveLoginTypeSaveEntity webActivityLoginTypeSaveEntity : entity.getLoginTypes()) {
            webActivityLoginTypeSaveEntity.setIp(ip);
            webActivityLoginTypeSaveEntity.setTime(time);
            webActivityLoginTypeSaveEntity.setUserId(userId);
            // Clearing id discards any id the client sent with a login type on add. Update, by
            // contrast, keeps the ids as sent.
            webActivityLoginTypeSaveEntity.setId(null);
        }
        webActivityService.add(entity);
        return BaseResultDto.success();
    }

    /**
     * 后台删除
     *
     * @param entity  活动信息
     * @return 返回信息
     */
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated WebActivityGiveDeleteEntity entity) throws Exception {
        webActivityService.delete(entity);
        return BaseResultDto.success();
    }

    /**
     * 后台修改
     *
     * @param entity  活动信息
     * @return 返回信息
     */
    @PostMapping("/manager/update")
    @FeignClientAnnotation
    public BaseResultDto update(@RequestBody @Validated WebActivityGiveUpdateEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        // Stamps IP, time and user id exactly as add does, with the same non-null requirements on
        // IB info and the login type list, but leaves each login type id untouched.
        String ip = GetIpAndMac.getIp(request);
        Date time = new Date();
        Long userId = infoEntity.getIbInfo().getId();
        for (WebActivityGiveLoginTypeSaveEntity webActivityLoginTypeSaveEntity : entity.getLoginTypes()) {
            webActivityLoginTypeSaveEntity.setIp(ip);
            webActivityLoginTypeSaveEntity.setTime(time);
            webActivityLoginTypeSaveEntity.setUserId(userId);
        }
        webActivityService.update(entity);
        return BaseResultDto.success();
    }


    /**
     * 后台搜索列表
     *
     * @param entity 搜索信息
     * @return 列表
     */
    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebActivityGiveSearchDto> list(@RequestBody @Validated WebActivityGiveSearchListEntity entity) throws Exception {
        // No values are forced here, unlike the customer list, so valid, time and the caller
        // fields are searched as sent.
        ResultWithPagerDto<WebActivityGiveSearchDto> result = webActivityService.pageSearchList(entity);
        return result;
    }

    /**
     * 后台搜索单个
     *
     * @param entity 搜索信息
     * @return 详细
     */
    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto<WebActivityGiveSearchDto> managerSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        BaseResultDto<WebActivityGiveSearchDto> result = webActivityService.searchSingle(entity.getId());
        return result;
    }

    /**
     * 活动上传入口
     *
     * @return 文件路径
     */
    @PostMapping("/manager/upload")
    @FeignClientAnnotation
    public BaseResultDto upload(@RequestParam(value = "file", required = false) MultipartFile file) throws Exception {
        // 验证上传
        webActivityService.validated(file);
        // 执行上传
        String path = webActivityService.uploadFile(file);
        // Returned only when both validated and uploadFile returned without throwing. The file
        // part is optional, so validated can receive null.
        return BaseResultDto.success("upload_success", path);
    }
}
