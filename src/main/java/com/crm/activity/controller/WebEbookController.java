/*
 * Serves e-books over HTTP POST, with customer endpoints under /custom and back-office endpoints
 * under /manager, all delegating to one injected service. The customer list forces valid to 1 and
 * defaults the language to "cn". Manager add and update default a missing valid flag to 0. The
 * manager search list offsets the end date by one day and then runs both dates through
 * DateUtil.parseDate before searching.
 */
package com.crm.activity.controller;

import com.crm.activity.service.WebEbookService;
import com.crm.login.rely.backend.controller.BaseLoginController;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.book.WebEbookSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.web.book.WebEbookAddEntity;
import com.crm.rely.backend.core.entity.web.book.WebEbookDeleteEntity;
import com.crm.rely.backend.core.entity.web.book.WebEbookSearchListEntity;
import com.crm.rely.backend.core.entity.web.book.WebEbookUpdateEntity;
import com.crm.rely.backend.util.DateUtil;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 电子书接口
 *
 */
@RestController
@RequestMapping("/web/ebook")
public class WebEbookController extends BaseLoginController {
    /**
     * The only dependency; handlers adjust the request entity and then make a single call on it.
     */
    @Autowired
    private WebEbookService webEbookService;

    /**
     * 客户端搜索列表
     *
     * @param entity 搜索信息
     * @return 列表
     */
    @PostMapping("/custom/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebEbookSearchDto> customList(@RequestBody @Validated WebEbookSearchListEntity entity) throws Exception {
        // Forces valid to 1 whatever the client sent. The language falls back to "cn" only when it
        // is null, so an empty string is passed on as is.
        entity.setValid(1);
        if(entity.getLang() == null){
            entity.setLang("cn");
        }
        ResultWithPagerDto<WebEbookSearchDto> result = webEbookService.pageSearchList(entity);
        return result;
    }

    /**
     * 客户端搜索单个
     *
     * @param entity 搜索信息
     * @return 返回信息
     */
    @PostMapping("/custom/single")
    @FeignClientAnnotation
    public BaseResultDto<WebEbookSearchDto> customSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Looks up by id only; no valid filter is forced here, and the manager single lookup makes
        // the same call.
        BaseResultDto<WebEbookSearchDto> result = webEbookService.searchSingle(entity.getId());
        return result;
    }

    /**
     * 后台新增
     *
     * @param entity  文件信息
     * @param request 请求
     * @return 返回信息
     */
    @PostMapping("/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated WebEbookAddEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // A null valid flag becomes 0; a value sent by the client is kept.
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        webEbookService.add(entity);
        return BaseResultDto.success();
    }

    /**
     * 后台删除
     *
     * @param entity  搜索信息
     * @return 返回信息
     */
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated WebEbookDeleteEntity entity) throws Exception {
        // The delete entity goes straight to the service; success is returned only if delete
        // returns without throwing.
        webEbookService.delete(entity);
        return BaseResultDto.success();
    }

    /**
     * 后台修改
     *
     * @param entity  修改文件信息
     * @return 返回信息
     */
    @PostMapping("/manager/update")
    @FeignClientAnnotation
    public BaseResultDto update(@RequestBody @Validated WebEbookUpdateEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // Same default as add: a null valid becomes 0 before the update reaches the service.
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        webEbookService.update(entity);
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
    public ResultWithPagerDto<WebEbookSearchDto> pageSearchList(@RequestBody @Validated WebEbookSearchListEntity entity) throws Exception {
        // The end date is passed through DateUtil.operationDay with an offset of 1 before parsing,
        // so parseDate below works on the already offset value. Swapping the two steps would
        // change what is searched.
        if (entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        {
            // The bare braces only group the two parse steps and add no scope for any variable.
            // Each date is parsed only when present, so a null bound stays null.
            if (entity.getStartDate() != null) {
                entity.setStartDate(DateUtil.parseDate(entity.getStartDate()));
            }

            if (entity.getEndDate() != null) {
                entity.setEndDate(DateUtil.parseDate(entity.getEndDate()));
            }
        }
        ResultWithPagerDto<WebEbookSearchDto> result = webEbookService.pageSearchList(entity);
        return result;
    }

    /**
     * 后台搜索单个
     *
     * @param entity 搜索信息
     * @return 返回信息
     */
    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto<WebEbookSearchDto> single(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Same service call as the customer single lookup, with no forced values.
        BaseResultDto<WebEbookSearchDto> result = webEbookService.searchSingle(entity.getId());
        return result;
    }
}
