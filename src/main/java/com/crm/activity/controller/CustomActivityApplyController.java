/*
 * Exposes the activity application endpoints under /custom/activity as thin wrappers over
 * CustomActivityApplyService. Customer endpoints under /custom take the caller's identity from the
 * InfoEntity argument and write its customer id into the request entity before delegating, so ids
 * supplied in the body are replaced. Manager endpoints under /manager pass the validated body
 * through; the search and export handlers first set the stamp filter from the caller's prefix and
 * then force a status or completion filter. The /pay and /ib endpoints hand validated logins to
 * the service's close-function methods. The controller keeps no state besides the injected
 * service.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityApplyService;
import com.crm.login.rely.backend.controller.BaseLoginController;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.constant.PrefixEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.CustomActivityApplyInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.CustomActivityApplySearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplyAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplyApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplyDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplyInfoEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplySearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplyUpdateEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityValidatedCloseFunctionEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityValidatedLoginsCloseFunctionEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.pojo.view.CustomActivityApplyExportView;
import com.crm.rely.backend.util.DateUtil;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/custom/activity")
public class CustomActivityApplyController extends BaseLoginController {


    @Autowired
    private CustomActivityApplyService customActivityApplyService;


    /**
     * The customer id and CId on the entity are overwritten from the caller's customer info, and
     * the full customer info goes to save alongside it.
     */
    @PostMapping("/custom/apply")
    @FeignClientAnnotation
    public BaseResultDto apply(@RequestBody @Validated CustomActivityApplyAddEntity entity, InfoEntity infoEntity)
            throws Exception {
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        entity.setCId(infoEntity.getCustomInfo().getCId());
        customActivityApplyService.save(entity, infoEntity.getCustomInfo());
        return BaseResultDto.success();
    }


    /**
     * The application id comes from the body, while the customer id is passed separately from the
     * caller's info rather than read from the entity.
     */
    @PostMapping("/custom/apply/complete")
    @FeignClientAnnotation
    public BaseResultDto applyComplete(@RequestBody @Validated SingleLongEntity entity, InfoEntity infoEntity) throws Exception {

        customActivityApplyService.applyComplete(entity, infoEntity.getCustomInfo().getId());
        return BaseResultDto.success();
    }


    /**
     * Normalises the date range, forces the caller's customer id and returns the service's paged
     * result as is.
     */
    @PostMapping("/custom/list")
    @FeignClientAnnotation
    public BaseResultDto list(@RequestBody @Validated CustomActivityApplySearchEntity entity,
                              InfoEntity infoEntity) throws Exception {

        // The end date is moved with DateUtil.operationDay(end, 1) before the parse below, so
        // parseDate works on the shifted value rather than the one sent; this step must stay ahead
        // of it.
        if (entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(),1));
        }

        // Each bound is parsed only when present; a null start or end stays null.
        if (entity.getStartDate() != null) {
            entity.setStartDate(DateUtil.parseDate(entity.getStartDate()));
        }
        if (entity.getEndDate() != null) {
            entity.setEndDate(DateUtil.parseDate(entity.getEndDate()));
        }

        entity.setCustomId(infoEntity.getCustomInfo().getId());

        ResultWithPagerDto<CustomActivityApplySearchDto> result = customActivityApplyService.pageList(entity);
        return result;
    }

    /**
     * The query always carries the caller's customer id, replacing any id in the body.
     */
    @PostMapping("/custom/info")
    @FeignClientAnnotation
    public BaseResultDto<List<CustomActivityApplyInfoDto>> info(@RequestBody @Validated CustomActivityApplyInfoEntity entity
            , InfoEntity infoEntity) throws Exception {

        entity.setCustomId(infoEntity.getCustomInfo().getId());

        BaseResultDto<List<CustomActivityApplyInfoDto>> result = customActivityApplyService.getInfo(entity);
        return result;
    }


    /**
     * Only PASSED_STATUS and REJECTED_STATUS are accepted; any other status, null included,
     * returns not_permit without reaching the service.
     */
    @PostMapping("/manager/approve")
    @FeignClientAnnotation
    public BaseResultDto approve(@RequestBody @Validated CustomActivityApplyApproveEntity entity) throws Exception {

        if (!(Constants.PASSED_STATUS.equals(entity.getStatus())
                || Constants.REJECTED_STATUS.equals(entity.getStatus()))) {

            return BaseResultDto.error("not_permit");
        }

        customActivityApplyService.approve(entity);
        return BaseResultDto.success();
    }


    @PostMapping("/manager/de/complete")
    @FeignClientAnnotation
    public BaseResultDto deComplete(@RequestBody @Validated SingleLongEntity entity) throws Exception {

        // The id goes straight to the service with no check against the caller.
        customActivityApplyService.deComplete(entity);
        return BaseResultDto.success();
    }


    /**
     * Takes the same entity type as approve, but the status is not filtered here and the entity
     * goes to the service as sent.
     */
    @PostMapping("/manager/complete")
    @FeignClientAnnotation
    public BaseResultDto complete(@RequestBody @Validated CustomActivityApplyApproveEntity entity) throws Exception {

        customActivityApplyService.complete(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated CustomActivityApplyDeleteEntity entity) throws Exception {
        customActivityApplyService.delete(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/manager/update")
    @FeignClientAnnotation
    public BaseResultDto update(@RequestBody @Validated CustomActivityApplyUpdateEntity entity) throws Exception {

        customActivityApplyService.update(entity);
        return BaseResultDto.success();
    }

    /**
     * Sales-prefixed callers are limited to their own IB stamp; for every other prefix the stamp
     * is cleared, so a stamp from the body is never used. The completion filter is then always
     * cleared.
     */
    @PostMapping("/manager/searcher/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityApplySearchDto> searcherList(@RequestBody @Validated CustomActivityApplySearchEntity entity, InfoEntity infoEntity)
            throws Exception {

        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }

        entity.setCompleteStatus(null);
        ResultWithPagerDto<CustomActivityApplySearchDto> resultWithPagerDto = customActivityApplyService.searchList(entity);
        return resultWithPagerDto;
    }

    /**
     * Same stamp rule as searcherList, but the status is forced to PASSED_STATUS and the client's
     * completion filter is kept.
     */
    @PostMapping("/manager/searcher/passed/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityApplySearchDto> searcherPassedList(@RequestBody @Validated CustomActivityApplySearchEntity entity, InfoEntity infoEntity)
            throws Exception {

        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }

        entity.setStatus(Constants.PASSED_STATUS);
        ResultWithPagerDto<CustomActivityApplySearchDto> resultWithPagerDto = customActivityApplyService.searchList(entity);
        return resultWithPagerDto;
    }

    /**
     * Applies exactly the filters of searcherList, then returns exportList's views wrapped in a
     * success result instead of a pager.
     */
    @PostMapping("/manager/searcher/export")
    @FeignClientAnnotation
    public BaseResultDto<List<CustomActivityApplyExportView>> exportList(@RequestBody @Validated CustomActivityApplySearchEntity entity, InfoEntity infoEntity)
            throws Exception {

        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }

        entity.setCompleteStatus(null);
        List<CustomActivityApplyExportView> customActivityApplyExportViews = customActivityApplyService.exportList(entity);
        return BaseResultDto.success(customActivityApplyExportViews);
    }

    /**
     * Export counterpart of searcherPassedList: the stamp rule plus status forced to
     * PASSED_STATUS.
     */
    @PostMapping("/manager/searcher/passed/export")
    @FeignClientAnnotation
    public BaseResultDto<List<CustomActivityApplyExportView>> exportPassedList(@RequestBody @Validated CustomActivityApplySearchEntity entity, InfoEntity infoEntity)
            throws Exception {

        if (PrefixEnum.PREFIX_SALE.equals(infoEntity.getPrefix())) {
            entity.setStamp(infoEntity.getIbInfo().getStamp());
        } else {
            entity.setStamp(null);
        }

        entity.setStatus(Constants.PASSED_STATUS);
        List<CustomActivityApplyExportView> customActivityApplyExportViews = customActivityApplyService.exportList(entity);
        return BaseResultDto.success(customActivityApplyExportViews);
    }

    /**
     * Looks up one application by the id in the body and wraps it in a success result.
     */
    @PostMapping("/manager/searcher/single")
    @FeignClientAnnotation
    public BaseResultDto searcherSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        CustomActivityApplySearchDto customActivityApplySearchDto = customActivityApplyService.searchSingle(entity.getId());
        return BaseResultDto.success(customActivityApplySearchDto);
    }


    @PostMapping("/pay/validated/login")
    @FeignClientAnnotation
    public BaseResultDto validatedLoginCloseFunction(@RequestBody @Validated CustomActivityValidatedCloseFunctionEntity entity) throws Exception {

        customActivityApplyService.validatedLoginCloseFunction(entity);

        return BaseResultDto.success();
    }

    /**
     * Overload of the handler above for a JSON array body; the list goes to the service's
     * validatedLoginsCloseFunction, not the single-entity method.
     */
    @PostMapping("/pay/validated/login/list")
    @FeignClientAnnotation
    public BaseResultDto validatedLoginCloseFunction(@RequestBody @Validated List<CustomActivityValidatedCloseFunctionEntity> entitys) throws Exception {

        customActivityApplyService.validatedLoginsCloseFunction(entitys);

        return BaseResultDto.success();
    }


    /**
     * Same service call as /pay/validated/login; only the path differs.
     */
    @PostMapping("/ib/validated/login")
    @FeignClientAnnotation
    public BaseResultDto ibValidatedLoginCloseFunction(@RequestBody @Validated CustomActivityValidatedCloseFunctionEntity entity) throws Exception {

        customActivityApplyService.validatedLoginCloseFunction(entity);

        return BaseResultDto.success();
    }

    /**
     * Takes one entity describing several logins and calls the validatedLoginsCloseFunction
     * overload that accepts it.
     */
    @PostMapping("/pay/validated/logins")
    @FeignClientAnnotation
    public BaseResultDto validatedCloseLoginsFunction(@RequestBody @Validated CustomActivityValidatedLoginsCloseFunctionEntity entity) throws Exception {

        customActivityApplyService.validatedLoginsCloseFunction(entity);

        return BaseResultDto.success();
    }

    /**
     * Returns the service's map directly rather than inside a BaseResultDto, so callers receive it
     * as a plain JSON object.
     */
    @PostMapping("/ib/close/functions")
    @FeignClientAnnotation
    public Map<String, List<String>> getActivityLoginCloseFunctions(@RequestBody @Validated List<Long> logins) throws Exception {
        return customActivityApplyService.getActivityLoginCloseFunctions(logins);
    }

}
