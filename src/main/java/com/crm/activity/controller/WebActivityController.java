/*
 * Exposes the /web/activity endpoints: customer listing and single lookup, manager add, delete,
 * update, search and file upload, and a dropdown shared by the manager and ib paths. Each handler
 * fills defaults or request-derived values into the incoming entity, then passes it to
 * WebActivityService. It returns either that service's result or a plain success. Add and update
 * stamp one client IP, one timestamp and the caller's ib-info id on every tag and login-type child
 * before saving. Upload calls the service's validated before uploadFile.
 */
package com.crm.activity.controller;

import com.crm.activity.service.WebActivityService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.WebActivityDropdownDto;
import com.crm.rely.backend.core.dto.web.activity.WebActivitySearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivityAddEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivityDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivityDropdownEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivitySearchEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivitySearchListEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivityUpdateEntity;
import com.crm.rely.backend.core.entity.web.activity.login.type.WebActivityLoginTypeSaveEntity;
import com.crm.rely.backend.core.entity.web.activity.tag.WebActivityTagSaveEntity;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetIpAndMac;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(value = "/web/activity")
public class WebActivityController {

    /**
     * The single service every handler delegates to; the controller keeps no other state.
     */
    @Autowired
    private WebActivityService webActivityService;


    @PostMapping("/custom/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebActivitySearchDto> list(@RequestBody @Validated WebActivitySearchEntity entity, InfoEntity infoEntity) throws Exception {
        // Customer listings are pinned to valid=1 whatever the body sends, while lang and tag only
        // get the defaults cn and 1 when they are absent.
        entity.setValid(1);
        if (entity.getLang() == null) {
            entity.setLang("cn");
        }
        if (entity.getTag() == null) {
            entity.setTag(1);
        }
        // The country always comes from the caller's custom info and overwrites any country sent
        // in the body, so getCustomInfo() must be non-null here.
        entity.setCountry(infoEntity.getCustomInfo().getCountry());
        ResultWithPagerDto<WebActivitySearchDto> result = webActivityService.pageSearchList(entity);
        return result;
    }

    //用户端搜索单个活动
    @PostMapping("/custom/single")
    @FeignClientAnnotation
    public BaseResultDto<WebActivitySearchDto> single(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // A lookup by id only: no valid, lang or country value is set, so this call is identical
        // to the manager single endpoint.
        BaseResultDto<WebActivitySearchDto> result = webActivityService.searchSingle(entity.getId());
        return result;
    }

    @PostMapping("/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated WebActivityAddEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // A missing valid flag defaults to 0 for new activities, the opposite of the customer
        // list's forced 1.
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        // IP, time and user id are read once, so every child row from this request carries
        // identical values; the user id comes from the ib info, which must be non-null.
        String ip = GetIpAndMac.getIp(request);
        Date time = new Date();
        Long userId = infoEntity.getIbInfo().getId();
        // Both loops need tags and loginTypes to be non-null lists; each child id is set to null,
        // so ids sent by the client are discarded.
        for (WebActivityTagSaveEntity webActivityTagSaveEntity : entity.getTags()) {
            webActivityTagSaveEntity.setIp(ip);
            webActivityTagSaveEntity.setTime(time);
            webActivityTagSaveEntity.setUserId(userId);
            webActivityTagSaveEntity.setId(null);
        }
        for (WebActivityLoginTypeSaveEntity webActivityLoginTypeSaveEntity : entity.getLoginTypes()) {
            webActivityLoginTypeSaveEntity.setIp(ip);
            webActivityLoginTypeSaveEntity.setTime(time);
            webActivityLoginTypeSaveEntity.setUserId(userId);
            webActivityLoginTypeSaveEntity.setId(null);
        }
        // Credit loss survives only for credit funds. With fundType null or MANAGER_BALANCE it is
        // cleared, and with MANAGER_CREDIT and no value it becomes CREDIT_LOSS_NO. Any other
        // fundType keeps what was sent. For example, fundType MANAGER_CREDIT with creditLoss null
        // is saved as CREDIT_LOSS_NO.
        if(entity.getFundType() == null || entity.getFundType().equals(Constants.MANAGER_BALANCE)){
            entity.setCreditLoss(null);
        }
        if(entity.getFundType() != null && entity.getFundType().equals(Constants.MANAGER_CREDIT) && entity.getCreditLoss() == null){
            entity.setCreditLoss(Constants.CREDIT_LOSS_NO);
        }
        webActivityService.add(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated WebActivityDeleteEntity entity) throws Exception {
        webActivityService.delete(entity);
        return BaseResultDto.success();
    }

    //修改活动
    @PostMapping("/manager/update")
    @FeignClientAnnotation
    public BaseResultDto update(@RequestBody @Validated WebActivityUpdateEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Same valid default and child stamping as add, except child ids are kept as sent and the
        // fund-type credit-loss rules are not applied.
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        String ip = GetIpAndMac.getIp(request);
        Date time = new Date();
        Long userId = infoEntity.getIbInfo().getId();
        for (WebActivityTagSaveEntity webActivityTagSaveEntity : entity.getTags()) {
            webActivityTagSaveEntity.setIp(ip);
            webActivityTagSaveEntity.setTime(time);
            webActivityTagSaveEntity.setUserId(userId);
        }
        for (WebActivityLoginTypeSaveEntity webActivityLoginTypeSaveEntity : entity.getLoginTypes()) {
            webActivityLoginTypeSaveEntity.setIp(ip);
            webActivityLoginTypeSaveEntity.setTime(time);
            webActivityLoginTypeSaveEntity.setUserId(userId);
        }
        webActivityService.update(entity);
        return BaseResultDto.success();
    }

    /**
     * Manager search shares pageSearchList with the customer list but applies none of its valid,
     * lang, tag or country defaults. Date bounds are changed only when present: the end date goes
     * through DateUtil.operationDay with 1 and the start date through DateUtil.parseDate.
     */
    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebActivitySearchDto> list(@RequestBody @Validated WebActivitySearchListEntity entity) throws Exception {
        if (entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        if (entity.getStartDate() != null) {
            entity.setStartDate(DateUtil.parseDate(entity.getStartDate()));
        }
        ResultWithPagerDto<WebActivitySearchDto> result = webActivityService.pageSearchList(entity);
        return result;
    }

    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto<WebActivitySearchDto> managerSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        BaseResultDto<WebActivitySearchDto> result = webActivityService.searchSingle(entity.getId());
        return result;
    }


    /**
     * The file is optional at binding, so a null file still reaches the service's validated call,
     * which runs before uploadFile. The returned path is sent back as the result data with
     * upload_success as its message.
     */
    @PostMapping("/manager/upload")
    @FeignClientAnnotation
    public BaseResultDto upload(@RequestParam(value = "file", required = false) MultipartFile file) throws Exception {
        //校验文件
        webActivityService.validated(file);
        //上传文件
        String path = webActivityService.uploadFile(file);

        return BaseResultDto.success("upload_success", path);
    }

    //后台和ib获取活动的下拉框
    @PostMapping({"/manager/dropdown", "/ib/dropdown"})
    @FeignClientAnnotation
    public BaseResultDto<List<WebActivityDropdownDto>> dropdown(@RequestBody WebActivityDropdownEntity entity) throws Exception {
        // One handler serves both the manager and ib paths. The body is not validated, and only
        // lang gets a default, cn, before the service builds the list.
        if (entity.getLang() == null) {
            entity.setLang("cn");
        }
        return webActivityService.getDropdown(entity);
    }
}
