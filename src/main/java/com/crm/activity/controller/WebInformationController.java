/*
 * Exposes the /web/information endpoints: customer listings and single lookups, plus manager add,
 * delete, update, search and file upload. Every endpoint delegates to WebInformationService. The
 * two customer listings share one private helper that fixes valid, time, lang and a type of 1 or 2
 * before the paged search. Manager add and update default valid and topping to 0 and stamp the
 * request IP, current time and caller's ib-info id on every tag. The class extends
 * BaseLoginController.
 */
package com.crm.activity.controller;

import com.crm.activity.service.WebInformationService;
import com.crm.login.rely.backend.controller.BaseLoginController;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.information.WebInformationSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.web.information.WebInformationAddEntity;
import com.crm.rely.backend.core.entity.web.information.WebInformationDeleteEntity;
import com.crm.rely.backend.core.entity.web.information.WebInformationSearchListEntity;
import com.crm.rely.backend.core.entity.web.information.WebInformationUpdateEntity;
import com.crm.rely.backend.core.entity.web.information.tag.WebInformationTagSaveEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.DateUtil;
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

@RestController
@RequestMapping(value = "/web/information")
public class WebInformationController extends BaseLoginController {
    @Autowired
    private WebInformationService webInformationService;

    //资讯的列表
    @PostMapping("/custom/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebInformationSearchDto> customList(@RequestBody @Validated WebInformationSearchListEntity entity) throws Exception {
        // Both customer listings go through one helper and differ only in the type passed: 1 for
        // this information list, 2 for the article list below.
        return getResultWebInformationSearchList(entity,1);
    }

    //文章的列表
    @PostMapping("/custom/newsletter/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebInformationSearchDto> customNewsletterList(@RequestBody @Validated WebInformationSearchListEntity entity) throws Exception {
        return getResultWebInformationSearchList(entity,2);
    }

    /**
     * Sets valid to 1, stamps the current time and sets the type from the calling endpoint, so the
     * client's values for those three fields never reach the service. Lang falls back to cn only
     * when it is missing.
     */
    private ResultWithPagerDto<WebInformationSearchDto> getResultWebInformationSearchList(@Validated @RequestBody WebInformationSearchListEntity entity, int type) throws ServiceException {
        entity.setValid(1);
        entity.setTime(new Date());
        if (entity.getLang() == null) {
            entity.setLang("cn");
        }
        entity.setType(type);
        ResultWithPagerDto<WebInformationSearchDto> result = webInformationService.pageSearchList(entity);
        return result;
    }

    @PostMapping("/custom/single")
    @FeignClientAnnotation
    public BaseResultDto<WebInformationSearchDto> customSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // A plain id lookup, identical to the manager single endpoint; no valid, time or type
        // value is applied.
        BaseResultDto<WebInformationSearchDto> result = webInformationService.searchSingle(entity.getId());
        return result;
    }

    @PostMapping("/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated WebInformationAddEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // New information defaults to valid 0 and topping 0 when the body leaves them out.
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        if (entity.getTopping() == null) {
            entity.setTopping(0);
        }
        // One IP, timestamp and ib-info user id are shared by all tag rows. Tags must be a
        // non-null list for the loop, and tag ids sent by the client are cleared.
        String ip = GetIpAndMac.getIp(request);
        Date time = new Date();
        Long userId = infoEntity.getIbInfo().getId();
        for (WebInformationTagSaveEntity webInformationTagSaveEntity : entity.getTags()) {
            webInformationTagSaveEntity.setIp(ip);
            webInformationTagSaveEntity.setTime(time);
            webInformationTagSaveEntity.setUserId(userId);
            webInformationTagSaveEntity.setId(null);
        }
        webInformationService.add(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated WebInformationDeleteEntity entity) throws Exception {
        webInformationService.delete(entity);
        return BaseResultDto.success();
    }

    //修改资讯
    @PostMapping("/manager/update")
    @FeignClientAnnotation
    public BaseResultDto update(@RequestBody @Validated WebInformationUpdateEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Update repeats add's defaults and, unlike the activity update, also clears every tag id,
        // so tag rows are stamped exactly as on add.
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        if (entity.getTopping() == null) {
            entity.setTopping(0);
        }
        String ip = GetIpAndMac.getIp(request);
        Date time = new Date();
        Long userId = infoEntity.getIbInfo().getId();
        for (WebInformationTagSaveEntity webInformationTagSaveEntity : entity.getTags()) {
            webInformationTagSaveEntity.setIp(ip);
            webInformationTagSaveEntity.setTime(time);
            webInformationTagSaveEntity.setUserId(userId);
            webInformationTagSaveEntity.setId(null);
        }
        webInformationService.update(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebInformationSearchDto> pageSearchList(@RequestBody @Validated WebInformationSearchListEntity entity) throws Exception {
        // Dates are changed only when present. The end date first goes through
        // DateUtil.operationDay with 1 and then through DateUtil.parseDate, in that order. The
        // start date only goes through parseDate.
        if (entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        if (entity.getStartDate() != null) {
            entity.setStartDate(DateUtil.parseDate(entity.getStartDate()));
        }
        if (entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.parseDate(entity.getEndDate()));
        }
        ResultWithPagerDto<WebInformationSearchDto> result = webInformationService.pageSearchList(entity);
        return result;
    }

    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto<WebInformationSearchDto> single(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        BaseResultDto<WebInformationSearchDto> result = webInformationService.searchSingle(entity.getId());
        return result;
    }

    /**
     * The file is optional at binding, so a null file reaches validated, which runs before
     * uploadFile. The stored path is returned as the result data with upload_success as its
     * message.
     */
    @PostMapping("/manager/upload")
    @FeignClientAnnotation
    public BaseResultDto upload(@RequestParam(value = "file", required = false) MultipartFile file) throws Exception {
        //校验文件
        webInformationService.validated(file);
        //上传文件
        String path = webInformationService.uploadFile(file);

        return BaseResultDto.success("upload_success", path);
    }
}
