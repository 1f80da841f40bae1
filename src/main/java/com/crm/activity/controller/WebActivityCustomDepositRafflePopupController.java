/*
 * Serves deposit-raffle popups. Customer endpoints list and read popups, and manager endpoints
 * add, delete, update, list with paging and read one. Both customer list endpoints use
 * service.pageSearchList, which returns a plain list, while the manager list uses
 * pageSearchPageList, which returns a pager result. The customer and manager single-record
 * endpoints call the same searchSingle and return its BaseResultDto unchanged, so errors come from
 * the service.
 */
package com.crm.activity.controller;

import com.crm.activity.service.WebActivityCustomDepositRafflePopupService;
import com.crm.login.rely.backend.controller.BaseLoginController;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupSearchDto;
import com.crm.rely.backend.core.entity.base.PageEntity;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupAddEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupSearchListEntity;
import com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.popup.WebActivityCustomDepositRafflePopupUpdateEntity;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/web/activity/custom/deposit/raffle/popup")
public class WebActivityCustomDepositRafflePopupController extends BaseLoginController {

    @Autowired
    private WebActivityCustomDepositRafflePopupService service;

    @PostMapping("/custom/list")
    @FeignClientAnnotation
    public BaseResultDto<List<WebActivityCustomDepositRafflePopupSearchDto>> customList(
            @RequestBody @Validated WebActivityCustomDepositRafflePopupSearchListEntity entity
    ) throws Exception {
        // Paging comes from the request body exactly as the client sent it.
        List<WebActivityCustomDepositRafflePopupSearchDto> result = service.pageSearchList(entity);
        return BaseResultDto.success(result);
    }

    @PostMapping("/custom/newsletter/list")
    @FeignClientAnnotation
    public BaseResultDto<List<WebActivityCustomDepositRafflePopupSearchDto>> customNewsletterList(
            @RequestBody @Validated WebActivityCustomDepositRafflePopupSearchListEntity entity
    ) throws Exception {
        // Any page in the body is replaced with page 1 and a row size of 100, so newsletter
        // callers cannot choose another page or size.
        PageEntity page = new PageEntity();
        page.setCurrent(1);
        page.setRow(100);
        entity.setPage(page);
        List<WebActivityCustomDepositRafflePopupSearchDto> dtos = service.pageSearchList(entity);
        return BaseResultDto.success(dtos);
    }

    @PostMapping("/custom/single")
    @FeignClientAnnotation
    public BaseResultDto<WebActivityCustomDepositRafflePopupSearchDto> customSingle(
            @RequestBody @Validated SingleLongEntity entity
    ) throws Exception {
        // Shares searchSingle with the manager single endpoint, so both return the same result for
        // the same id.
        BaseResultDto<WebActivityCustomDepositRafflePopupSearchDto> result = service.searchSingle(entity.getId());
        return result;
    }

    /**
     * 新增
     */
    @PostMapping("/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated WebActivityCustomDepositRafflePopupAddEntity entity) throws Exception {
        // Success is returned only once add completes; a service exception propagates to the
        // caller.
        service.add(entity);
        return BaseResultDto.success();
    }

    /**
     * 删除
     */
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated WebActivityCustomDepositRafflePopupDeleteEntity entity) throws Exception {
        // Same pattern as add: the delete entity goes to the service unchanged, and success
        // follows only if it does not throw.
        service.delete(entity);
        return BaseResultDto.success();
    }

    /**
     * 更新
     */
    @PostMapping("/manager/update")
    @FeignClientAnnotation
    public BaseResultDto update(@RequestBody @Validated WebActivityCustomDepositRafflePopupUpdateEntity entity) throws Exception {
        // Same pattern as add and delete for updates.
        service.update(entity);
        return BaseResultDto.success();
    }

    /**
     * 列表
     */
    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebActivityCustomDepositRafflePopupSearchDto> pageSearchList(@RequestBody @Validated WebActivityCustomDepositRafflePopupSearchListEntity entity) throws Exception {
        // Unlike the customer list, this returns a pager result carrying paging data, taken
        // straight from the service.
        ResultWithPagerDto<WebActivityCustomDepositRafflePopupSearchDto> result = service.pageSearchPageList(entity);
        return result;
    }

    /**
     * 详情
     */
    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto<WebActivityCustomDepositRafflePopupSearchDto> single(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Same service call as customSingle; the result is returned without wrapping.
        BaseResultDto<WebActivityCustomDepositRafflePopupSearchDto> result = service.searchSingle(entity.getId());
        return result;
    }


}
