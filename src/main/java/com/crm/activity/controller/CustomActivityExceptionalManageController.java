/*
 * Serves back-office and client routes for the exceptional-manager activity, with each route
 * handing its work to CustomActivityExceptionalManageService. The close and update routes both
 * call service.update and differ only in the activityStatus they set first: 2 for close, null for
 * update. The client route forces status 1, clears paging and returns a plain list, whereas the
 * back-office list returns a pager.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityExceptionalManageService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.exceptional.manager.CustomActivityExceptionalManagerDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.CustomActivityExceptionalManagerAddEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.CustomActivityExceptionalManagerSearchEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.CustomActivityExceptionalManagerUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * The add, search, close and update routes are for the back office, while /pay/search/list is the
 * client-side query.
 */
@RestController
@RequestMapping("/custom/activity/exceptional/manager")
public class CustomActivityExceptionalManageController {

    @Autowired
    private CustomActivityExceptionalManageService service;

    /**
     * 超管添加
     *
     * @param addEntity 参数
     * @return 返回
     * @throws ServiceException 异常
     */
    @PostMapping("/add")
    @FeignClientAnnotation
    public BaseResultDto<Object> add(@RequestBody @Validated CustomActivityExceptionalManagerAddEntity addEntity) throws ServiceException {
        // The validated add entity is passed on unchanged.
        service.add(addEntity);
        return BaseResultDto.success();
    }

    /**
     * 单个查询
     *
     * @param singleLongEntity 条件
     * @return 结果
     * @throws ServiceException 异常
     */
    @PostMapping("/search/single")
    @FeignClientAnnotation
    public BaseResultDto<CustomActivityExceptionalManagerDto> single(@RequestBody SingleLongEntity singleLongEntity) throws ServiceException {
        CustomActivityExceptionalManagerDto dto = service.searchSingle(singleLongEntity.getId());
        // The single result is wrapped by BaseResultWithPagerDto.success even though the route
        // returns no pager.
        return BaseResultWithPagerDto.success(dto);
    }

    /**
     * 超管分页查询
     *
     * @param searchEntity 条件
     * @return 返回
     * @throws ServiceException 异常
     */
    @PostMapping("/search/list")
    @FeignClientAnnotation
    public ResultWithPagerDto<CustomActivityExceptionalManagerDto> searchPageList(@RequestBody CustomActivityExceptionalManagerSearchEntity searchEntity) throws ServiceException {
        // Returns the service's paged result directly, with no field overrides.
        return service.pageSearchPageList(searchEntity);
    }

    /**
     * 关闭活动
     *
     * @param updateEntity 参数
     * @return 返回
     * @throws ServiceException 异常
     */
    @PostMapping("/close")
    @FeignClientAnnotation
    public BaseResultDto close(@RequestBody CustomActivityExceptionalManagerUpdateEntity updateEntity) throws ServiceException {
        // Status 2 is forced, so a close request always sets that status whatever the body holds;
        // for example, a body with status 1 still stores 2.
        updateEntity.setActivityStatus(2);
        service.update(updateEntity);
        return BaseResultDto.success();
    }

    /**
     * 超管 修改
     *
     * @param updateEntity 参数
     * @return 返回
     * @throws ServiceException 异常
     */
    @PostMapping("/update")
    @FeignClientAnnotation
    public BaseResultDto update(@RequestBody CustomActivityExceptionalManagerUpdateEntity updateEntity) throws ServiceException {
        // Any activityStatus from the client is replaced with null before the update, so close is
        // the route that sets status to 2.
        updateEntity.setActivityStatus(null);
        service.update(updateEntity);
        return BaseResultDto.success();
    }

    /**
     * 客户端/终端查询活动
     *
     * @param searchEntity 参数
     * @return 活动
     */
    @PostMapping("/pay/search/list")
    @FeignClientAnnotation
    public BaseResultDto<List<CustomActivityExceptionalManagerDto>> searchPageListByLogin(@RequestBody CustomActivityExceptionalManagerSearchEntity searchEntity) throws ServiceException {
        // Clearing page before the call means paging values sent by the client are not used for
        // this list.
        searchEntity.setPage(null);
        //查询激活状态的活动
        searchEntity.setActivityStatus(1);
        // This calls pageSearchList, not the pageSearchPageList used above, and the returned list
        // is wrapped in success.
        return BaseResultDto.success(service.pageSearchList(searchEntity));
    }

}
