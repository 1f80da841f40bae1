/*
 * Serves the video endpoints under /web/video and passes all work to the injected WebVideoService,
 * its only state. The front-end list fixes the valid flag and query time and defaults the
 * language. The manager add and update calls fill in each tag's IP, time and operator ID before
 * saving. The manager list moves the end date forward a day before both dates are parsed. Each
 * upload endpoint checks the file first and then stores it, returning the stored path.
 */
package com.crm.activity.controller;

import com.crm.activity.service.WebVideoService;
import com.crm.login.rely.backend.controller.BaseLoginController;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.video.WebVideoSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.web.video.WebVideoAddEntity;
import com.crm.rely.backend.core.entity.web.video.WebVideoDeleteEntity;
import com.crm.rely.backend.core.entity.web.video.WebVideoSearchListEntity;
import com.crm.rely.backend.core.entity.web.video.WebVideoUpdateEntity;
import com.crm.rely.backend.core.entity.web.video.tag.WebVideoTagSaveEntity;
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

/**
 * 视频系统
 *
 */
@RestController
@RequestMapping("/web/video")
public class WebVideoController extends BaseLoginController {

    /**
     * The only field; every endpoint delegates to it, and it holds no per-request state of its
     * own.
     */
    @Autowired
    private WebVideoService webVideoService;

    //  前台接口

    /**
     * 前台分页列表
     *
     * @param entity entity
     * @return ResultWithPagerDto ResultWithPagerDto<WebVideoSearchDto>
     * @throws Exception Exception
     */
    @PostMapping("/custom/list")
    @FeignClientAnnotation()
    public ResultWithPagerDto<WebVideoSearchDto> customList(@RequestBody @Validated WebVideoSearchListEntity entity) throws Exception {
        // Overwrites whatever the client sent for valid and time, so a front-end caller can never
        // choose them; the manager list sends them on as received.
        entity.setValid(1);
        entity.setTime(new Date());
        // 无语言设置时默认都为中文
        if (entity.getLang() == null) {
            entity.setLang("cn");
        }
        // Uses the same service method as the manager list, so the front-end and back-end lists
        // differ only in how the entity is prepared here.
        return this.webVideoService.pageSearchList(entity);
    }

    /**
     * 前台单个搜索
     *
     * @param entity entity
     * @return BaseResultDto
     * @throws Exception Exception
     */
    @PostMapping("/custom/single")
    @FeignClientAnnotation()
    public BaseResultDto<WebVideoSearchDto> customSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        // Identical to the manager single lookup; both pass only the ID to searchSingle.
        return this.webVideoService.searchSingle(entity.getId());
    }


    /**
     * 后台添加
     *
     * @param entity        entity
     * @param infoEntity    infoEntity
     * @param servletReques servletRequest
     *
     * @return BaseResultDto
     * @throws Exception Exception
     */
    @PostMapping("/manager/add")
    @FeignClientAnnotation()
    public BaseResultDto add(@RequestBody @Validated WebVideoAddEntity entity, InfoEntity infoEntity, HttpServletRequest servletReques) throws Exception {
        // 有效值默认为0
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        // 所有标签使用相同的IP、时间和操作用户ID
        String ip = GetIpAndMac.getIp(servletReques);
        // Taken once before the loop, so every tag gets the same time; for example, three tags all
        // carry one identical timestamp.
        Date time = new Date();
        // Requires infoEntity.getIbInfo() to be non-null; otherwise this throws before anything is
        // saved.
        Long userId = infoEntity.getIbInfo().getId();
        // A null tag list throws here before the service is called; an empty list skips the loop
        // and the video is still added.
        for (WebVideoTagSaveEntity webVideoTagSaveEntity : entity.getTags()) {
            webVideoTagSaveEntity.setIp(ip);
            webVideoTagSaveEntity.setTime(time);
            webVideoTagSaveEntity.setUserId(userId);
            // Drops any tag ID the client supplied, so the service never receives one from the
            // request.
            webVideoTagSaveEntity.setId(null);
        }
        // Called only after every tag has been stamped, so the service sees the filled-in IP, time
        // and user ID.
        this.webVideoService.add(entity);
        return BaseResultDto.success();
    }


    /**
     * 后台删除
     *
     * @param entity entity
     * @return BaseResultDto
     * @throws Exception Exception
     */
    @PostMapping("/manager/delete")
    @FeignClientAnnotation()
    public BaseResultDto delete(@RequestBody @Validated WebVideoDeleteEntity entity) throws Exception {
        // The entity goes through unchanged; the service decides what is deleted.
        this.webVideoService.delete(entity);
        return BaseResultDto.success();
    }

    /**
     * 后台修改
     *
     * @param entity        entity
     * @param infoEntity    infoEntity
     * @param servletReques servletRequest
     *
     * @return BaseResultDto
     * @throws Exception Exception
     */
    @PostMapping("/manager/update")
    @FeignClientAnnotation()
    public BaseResultDto update(@RequestBody @Validated WebVideoUpdateEntity entity, InfoEntity infoEntity, HttpServletRequest servletReques) throws Exception {
        // 有效值默认为0
        if (entity.getValid() == null) {
            entity.setValid(0);
        }
        // 所有标签使用相同的IP、时间和操作用户ID
        String ip = GetIpAndMac.getIp(servletReques);
        Date time = new Date();
        Long userId = infoEntity.getIbInfo().getId();
        // Same stamping as in add: shared IP and time, the operator's ID, and the tag ID cleared,
        // even for tags the client sent with an ID.
        for (WebVideoTagSaveEntity webInformationTagSaveEntity : entity.getTags()) {
            webInformationTagSaveEntity.setIp(ip);
            webInformationTagSaveEntity.setTime(time);
            webInformationTagSaveEntity.setUserId(userId);
            webInformationTagSaveEntity.setId(null);
        }
        // Runs only after the tag loop finishes; a null tag list would throw before this point.
        this.webVideoService.update(entity);
        return BaseResultDto.success();
    }

    /**
     * 后台分页列表
     *
     * @param entity entity
     * @return ResultWithPagerDto ResultWithPagerDto<WebVideoSearchDto>
     * @throws Exception Exception
     */
    @PostMapping("/manager/search/list")
    @FeignClientAnnotation()
    public ResultWithPagerDto<WebVideoSearchDto> pageSearchList(@RequestBody @Validated WebVideoSearchListEntity entity) throws Exception {
        // 查询时间为次日
        if (entity.getEndDate() != null) {
            // The shift comes before parseDate, so the parsed value is the day after the one sent;
            // an end of day N becomes day N+1.
            entity.setEndDate(DateUtil.operationDay(entity.getEndDate(), 1));
        }
        if (entity.getStartDate() != null) {
            // The start date is only parsed and is never shifted, unlike the end date.
            entity.setStartDate(DateUtil.parseDate(entity.getStartDate()));
        }
        if (entity.getEndDate() != null) {
            // Parses the already shifted end date, so this check must stay after the shift.
            entity.setEndDate(DateUtil.parseDate(entity.getEndDate()));
        }
        // 调用分页接口
        return this.webVideoService.pageSearchList(entity);
    }

    /**
     * 后台单个搜索
     *
     * @param entity entity
     * @return BaseResultDto
     * @throws Exception Exception
     */
    @PostMapping("/manager/search/single")
    @FeignClientAnnotation()
    public BaseResultDto<WebVideoSearchDto> single(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        return this.webVideoService.searchSingle(entity.getId());
    }

    /**
     * 后台上传图片
     *
     * @param file file
     * @return BaseResultDto
     * @throws Exception Exception
     */
    @PostMapping("/manager/upload")
    @FeignClientAnnotation()
    public BaseResultDto upload(@RequestParam(value = "file", required = false) MultipartFile file) throws Exception {
        // The file may be null, since the parameter is optional; uploadFile is reached only if
        // validated returns without throwing.
        this.webVideoService.validated(file);
        String path = this.webVideoService.uploadFile(file);
        // Returns the message key together with the path produced by uploadFile.
        return BaseResultDto.success("upload_success", path);
    }


    /**
     * 后台上传视频
     *
     * @param file file
     * @return BaseResultDto
     * @throws Exception Exception
     */
    @PostMapping("/manager/upload/video")
    @FeignClientAnnotation()
    public BaseResultDto uploadVideo(@RequestParam(value = "file", required = false) MultipartFile file) throws Exception {
        // Uses the video check instead of validated; both upload endpoints then share the same
        // uploadFile call.
        this.webVideoService.validatedVideo(file);
        String path = this.webVideoService.uploadFile(file);
        return BaseResultDto.success("upload_success", path);
    }
}
