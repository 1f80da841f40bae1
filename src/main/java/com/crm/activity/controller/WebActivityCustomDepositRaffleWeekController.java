/*
 * Serves the weekly deposit raffle activity over HTTP POST, with customer endpoints under /custom
 * and back-office endpoints under /manager, all delegating to one injected service. Customer list
 * endpoints replace the caller's valid flag and time with 1 and the current moment before
 * searching. The manager endpoints pass search entities through unchanged and default a missing
 * valid flag to 0 on add and update. Upload checks the file with the service first and stores it
 * only if that check returns. The controller keeps no state of its own beyond the service
 * reference, so no call order is required between endpoints.
 */
package com.crm.activity.controller;

import com.crm.activity.service.WebActivityCustomDepositRaffleWeekService;
import com.crm.login.rely.backend.controller.BaseLoginController;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.custom.deposit.raffle.WebActivityCustomDepositRaffleWeekSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.WebActivityCustomDepositRaffleAddEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.WebActivityCustomDepositRaffleDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.WebActivityCustomDepositRaffleUpdateEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.WebActivityCustomDepositRaffleWeekSearchListEntity;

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
@RequestMapping("/web/activity/custom/deposit/raffle")
public class WebActivityCustomDepositRaffleWeekController extends BaseLoginController {
    /**
     * The single service every endpoint delegates to; handlers only adjust the request entity
     * before the call and wrap or return what the service gives back.
     */
    @Autowired
    private WebActivityCustomDepositRaffleWeekService service;

    /**
     * 客户获取列表
     *
     * @param entity 搜索信息
     * @return 列表
     */
    @PostMapping("/custom/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebActivityCustomDepositRaffleWeekSearchDto> customList(@RequestBody @Validated WebActivityCustomDepositRaffleWeekSearchListEntity entity) throws Exception {
        // Overwrites any time and valid values the client sent with the current moment and 1. The
        // manager search list, by contrast, forwards whatever the caller supplied.
        entity.setTime(new Date());
        entity.setValid(1);
        ResultWithPagerDto<WebActivityCustomDepositRaffleWeekSearchDto> result = service.pageSearchList(entity);
        return result;
    }

    /**
     * 客户获取列表(不分页)
     *
     * @param entity 搜索信息
     * @return 列表
     */
    @PostMapping("/custom/newsletter/list")
    @FeignClientAnnotation
    public BaseResultDto<List<WebActivityCustomDepositRaffleWeekSearchDto>> customNewsletterList(@RequestBody @Validated WebActivityCustomDepositRaffleWeekSearchListEntity entity) throws Exception {
        // Forces the same time and valid values as the paged customer list. Page is then cleared
        // to null, so searchList receives no paging input, and its whole list is wrapped in a
        // success result.
        entity.setTime(new Date());
        entity.setValid(1);
        entity.setPage(null);
        List<WebActivityCustomDepositRaffleWeekSearchDto> dtos = service.searchList(entity);
        return BaseResultDto.success(dtos);
    }

    /**
     * 客户获取详情
     *
     * @param entity 搜索信息
     * @return 详细
     */
    @PostMapping("/custom/single")
    @FeignClientAnnotation
    public BaseResultDto<WebActivityCustomDepositRaffleWeekSearchDto> customSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Looks up by id only, with no forced valid or time value. It is the same service call the
        // manager single lookup makes, and the service builds the whole result object.
        BaseResultDto<WebActivityCustomDepositRaffleWeekSearchDto> result = service.searchSingle(entity.getId());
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
    public BaseResultDto add(@RequestBody @Validated WebActivityCustomDepositRaffleAddEntity entity, InfoEntity infoEntity, HttpServletRequest request) throws Exception {
        // A missing valid flag defaults to 0, while a value the client did send, such as 1, is
        // kept as is.
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        service.add(entity);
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
    public BaseResultDto delete(@RequestBody @Validated WebActivityCustomDepositRaffleDeleteEntity entity) throws Exception {
        // The validated delete entity goes straight to the service; success is returned only if
        // delete returns without throwing.
        service.delete(entity);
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
    public BaseResultDto update(@RequestBody @Validated WebActivityCustomDepositRaffleUpdateEntity entity) throws Exception {
        // Same default as add: a null valid becomes 0 before the update reaches the service.
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        service.update(entity);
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
    public ResultWithPagerDto<WebActivityCustomDepositRaffleWeekSearchDto> pageSearchList(@RequestBody @Validated WebActivityCustomDepositRaffleWeekSearchListEntity entity) throws Exception {
        // Manager search forwards the entity unchanged, so valid and time stay as the caller sent
        // them, null included.
        ResultWithPagerDto<WebActivityCustomDepositRaffleWeekSearchDto> result = service.pageSearchList(entity);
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
    public BaseResultDto<WebActivityCustomDepositRaffleWeekSearchDto> single(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        BaseResultDto<WebActivityCustomDepositRaffleWeekSearchDto> result = service.searchSingle(entity.getId());
        return result;
    }

    /**
     * 上传接口
     *
     * @return 文件路径
     */
    @PostMapping("/manager/upload")
    @FeignClientAnnotation
    public BaseResultDto upload(@RequestParam(value = "file", required = false) MultipartFile file) throws Exception {
        // 验证上传
        service.validated(file);
        // 执行上传
        String path = service.uploadFile(file);
        // Reached only after validated and uploadFile have both returned without throwing, since
        // validated runs first and any exception it raises ends the request. The file part is
        // optional, so validated may be handed null. The path from uploadFile is returned in the
        // success result.
        return BaseResultDto.success("upload_success", path);
    }
}
