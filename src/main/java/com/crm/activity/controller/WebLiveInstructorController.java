/*
 * Manages live-broadcast instructors through POST endpoints under /web/live/instructor: add,
 * delete, edit, paged list, single lookup and an unpaged list of all matches. Each handler passes
 * its body to WebLiveInstructorService with no extra logic. Add, delete, edit and single lookup
 * are bean-validated first, while both list endpoints take the search entity without validation.
 * The paged list and single lookup return the service's own result objects, and the full list is
 * wrapped in a success result here.
 */
package com.crm.activity.controller;

import com.crm.activity.service.WebLiveInstructorService;
import com.crm.login.rely.backend.controller.BaseLoginController;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.live.WebLiveInstructorDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInstructorAddEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInstructorDeleteEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInstructorSearchListEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInstructorUpdateEntity;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @ClassName WebLiveInstructorController
 * @Description 直播导师管理
 **/
@RestController
@RequestMapping(value = "/web/live/instructor")
public class WebLiveInstructorController extends BaseLoginController {

    /**
     * The only collaborator; every handler delegates to it.
     */
    @Autowired
    private WebLiveInstructorService webLiveInstructorService;


    /**
     * 添加直播导师
     */
    @PostMapping("/manager/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated WebLiveInstructorAddEntity entity) throws Exception {
        // If validation or the service fails, the exception propagates and no success result is
        // returned.
        webLiveInstructorService.add(entity);
        return BaseResultDto.success();
    }

    /**
     * 删除直播导师
     */
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated WebLiveInstructorDeleteEntity entity) throws Exception {
        webLiveInstructorService.delete(entity);
        return BaseResultDto.success();
    }

    /**
     * 编辑直播导师
     */
    @PostMapping("/manager/update")
    @FeignClientAnnotation
    public BaseResultDto update(@RequestBody @Validated WebLiveInstructorUpdateEntity entity) throws Exception {
        webLiveInstructorService.update(entity);
        return BaseResultDto.success();
    }

    /**
     * 直播导师列表
     */
    @PostMapping("/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<WebLiveInstructorDto> pageSearchList(@RequestBody WebLiveInstructorSearchListEntity entity) throws Exception {
        // Returned unchanged, so the page contents and pager fields come entirely from the
        // service.
        ResultWithPagerDto<WebLiveInstructorDto> result = webLiveInstructorService.pageSearchList(entity);
        return result;
    }

    /**
     * 单个搜索
     */
    @PostMapping("/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto<WebLiveInstructorDto> single(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Only the id leaves this method; the service builds the full response.
        BaseResultDto<WebLiveInstructorDto> result = webLiveInstructorService.searchSingle(entity.getId());
        return result;
    }

    /**
     * 获取所有的直播导师
     *
     * @param entity 查询条件
     * @return List<WebLiveInstructorDto>
     */
    @PostMapping("/manager/all/list")
    @FeignClientAnnotation
    public BaseResultDto<List<WebLiveInstructorDto>> getAllList(@RequestBody WebLiveInstructorSearchListEntity entity) throws Exception {
        // Takes the same search entity as the paged list, but the service returns a plain List
        // instead of a pager result, and that List is wrapped in success below.
        List<WebLiveInstructorDto> result = webLiveInstructorService.getAllList(entity);
        return BaseResultDto.success(result);
    }
}
