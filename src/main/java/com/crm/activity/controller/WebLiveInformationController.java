/*
 * Manages live-broadcast information through POST endpoints under /web/live: add, delete, update,
 * paged list, single lookup and file upload. Add and update fill in a default valid flag before
 * delegating. Upload calls the service's validation step before storing the file and returns the
 * stored path. The other endpoints pass their input straight to WebLiveInformationService, and the
 * list and single endpoints return the result objects that service builds.
 */
package com.crm.activity.controller;

import com.crm.activity.service.WebLiveInformationService;
import com.crm.login.rely.backend.controller.BaseLoginController;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.live.WebLiveInformationDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInformationAddEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInformationDeleteEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInformationSearchListEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInformationUpdateEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @ClassName WebLiveInformationController
 * @Description 直播信息管理
 **/
@RestController
@RequestMapping(value = "/web/live")
public class WebLiveInformationController extends BaseLoginController {

    /**
     * The only collaborator; persistence, checks and file storage all go through it.
     */
    @Autowired
    private WebLiveInformationService webLiveInformationService;


    /**
     * 直播信息添加
     */
    @PostMapping("/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated WebLiveInformationAddEntity entity) throws Exception {
        // A request that leaves out valid is sent on with 0 instead of null; an explicit value is
        // kept as given.
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        webLiveInformationService.add(entity);
        return BaseResultDto.success();
    }

    /**
     * 直播信息删除
     */
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated WebLiveInformationDeleteEntity entity) throws Exception {
        webLiveInformationService.delete(entity);
        return BaseResultDto.success();
    }

    /**
     * 直播信息更新
     */
    @PostMapping("/manager/update")
    @FeignClientAnnotation
    public BaseResultDto update(@RequestBody @Validated WebLiveInformationUpdateEntity entity) throws Exception {
        // Uses the same default as add, so the entity passed to update carries 0 rather than null
        // when valid is left out.
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        webLiveInformationService.update(entity);
        return BaseResultDto.success();
    }

    /**
     * 直播信息列表
     */
    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebLiveInformationDto> pageSearchList(@RequestBody @Validated WebLiveInformationSearchListEntity entity) throws Exception {
        ResultWithPagerDto<WebLiveInformationDto> result = webLiveInformationService.pageSearchList(entity);
        return result;
    }

    /**
     * 单个搜索
     */
    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto<WebLiveInformationDto> single(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Only the id is passed down, and the service builds the whole BaseResultDto, so the
        // response shape is decided there.
        BaseResultDto<WebLiveInformationDto> result = webLiveInformationService.searchSingle(entity.getId());
        return result;
    }

    @PostMapping("/manager/upload")
    @FeignClientAnnotation
    public BaseResultDto upload(@RequestParam(value = "file", required = false) MultipartFile file) throws Exception {
        // The file parameter is optional, so file may be null here; validated runs before
        // uploadFile, and any exception it throws ends the request before anything is stored.
        webLiveInformationService.validated(file);
        String path = webLiveInformationService.uploadFile(file);
        // The path returned by uploadFile goes back as data together with the upload_success
        // message key.
        return BaseResultDto.success("upload_success", path);
    }
}
