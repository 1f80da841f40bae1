/*
 * Lets the calling user page through announcements, open one and mark all of them read, with each
 * call passed straight to UserInformationService. Every handler overwrites the entity's userId
 * with the id from the caller's ibInfo before delegating. As a result, listings, reads and read
 * marks are tied to the caller, not to any userId sent in the body.
 */
package com.crm.activity.controller;

import com.crm.activity.service.UserInformationService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.user.information.UserInformationSearchPageDto;
import com.crm.rely.backend.core.dto.web.information.WebInformationSearchDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.user.information.UserInformationAllReadEntity;
import com.crm.rely.backend.core.entity.user.information.UserInformationReadEntity;
import com.crm.rely.backend.core.entity.user.information.UserInformationSearchPageEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 公告信息
 */
@RestController
@RequestMapping("/user/information")
public class UserInformationController {

    @Autowired
    private UserInformationService userInformationService;

    /**
     * 公告列表分页
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping(value = "/manager/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<UserInformationSearchPageDto> searchList(@RequestBody UserInformationSearchPageEntity entity, InfoEntity infoEntity) throws Exception {
        // The page result goes back unwrapped, exactly as the service builds it.
        entity.setUserId(infoEntity.getIbInfo().getId());
        ResultWithPagerDto<UserInformationSearchPageDto> userInformationSearchPageDtoResultWithPagerDto = userInformationService.searchList(entity);
        return userInformationSearchPageDtoResultWithPagerDto;
    }

    /**
     * 公告详细
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping(value = "/manager/search/single")
    @FeignClientAnnotation
    public BaseResultDto searchSingle(@RequestBody UserInformationReadEntity entity, InfoEntity infoEntity) throws Exception {
        // The service returns its own BaseResultDto, which is passed through without rewrapping.
        entity.setUserId(infoEntity.getIbInfo().getId());
        BaseResultDto<WebInformationSearchDto> webInformationSearchDtoBaseResultDto = userInformationService.searchSingle(entity);
        return webInformationSearchDtoBaseResultDto;
    }

    /**
     * 公告全部已读
     *
     * @param entity
     * @return
     * @throws Exception
     */
    @PostMapping(value = "/manager/all/read")
    @FeignClientAnnotation
    public BaseResultDto allRead(@RequestBody UserInformationAllReadEntity entity, InfoEntity infoEntity) throws Exception {
        // Nothing from allRead is passed back; the caller only receives a plain success.
        entity.setUserId(infoEntity.getIbInfo().getId());
        userInformationService.allRead(entity);
        return BaseResultDto.success();
    }

}
