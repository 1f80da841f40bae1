/*
 * Backs admin endpoints under /custom/activity/deposit/give for deleting, cancelling, listing and
 * fetching single deposit give records, each delegating to the injected service. The list endpoint
 * alone reads the caller's info entity and rewrites the stamp filter before searching, so the
 * request body never decides that filter. Exceptions from the service propagate to the caller
 * instead of producing a success result.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityDepositGiveService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.CustomActivityDepositGiveDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveSearchEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/custom/activity/deposit/give")
public class CustomActivityDepositGiveController {

    private static final Logger log = Logger.getLogger(CustomActivityDepositGiveController.class);
    @Autowired
    private CustomActivityDepositGiveService service;

    /**
     * 后台-删除
     *
     * @param entity 请求参数
     * @return 返回是否成功
     */
    @PostMapping(value = "/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated CustomActivityDepositGiveDeleteEntity entity) throws Exception {
        service.delete(entity);
        return BaseResultDto.success();
    }

    /**
     * 后台-取消
     *
     * @param entity 请求参数
     * @return 返回是否成功
     */
    @PostMapping(value = "/manager/cancel")
    @FeignClientAnnotation
    public BaseResultDto cancelActivity(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Only the id from the single-id body is passed on; success is returned only if cancelling
        // completes without throwing.
        service.cancelActivity(entity.getId());
        return BaseResultDto.success();
    }

    /**
     * 后台管理-列表查询
     *
     * @param entity     请求参数
     * @param infoEntity 获取用户信息
     * @return 返回查询记录
     */
    @PostMapping(value = "/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityDepositGiveDto> searcherList(@RequestBody @Validated CustomActivityDepositGiveSearchEntity entity, InfoEntity infoEntity) throws Exception {
        // Callers whose prefix equals PREFIX_SALE are limited to the stamp taken from their own IB
        // info, while for any other prefix the stamp is cleared to null, overriding whatever the
        // body sent. Calling equals on the enum constant means a null prefix simply falls into the
        // else branch.
        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }
        ResultWithPagerDto<CustomActivityDepositGiveDto> resultWithPagerDto = service.pageList(entity);
        return resultWithPagerDto;

    }

    @PostMapping(value = "/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Looks up one record by the id in the body and wraps the service's result in a success
        // response without checking whether a record was found.
        CustomActivityDepositGiveDto dto = service.searchSingle(entity.getId());
        return BaseResultDto.success(dto);
    }


}
