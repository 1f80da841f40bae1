/*
 * Handles OC activity records over HTTP POST and from a JMS queue, all through one injected
 * service. Customer single add and manager batch add normalise email the same way before saving.
 * Other manager endpoints search, delete, assign sales through an update, and add or list
 * follow-ups. The JMS listener parses a JSON registration callback from WEB_ACTIVITY_OC_REGISTER
 * and hands it to the service inside a transaction that rolls back on any exception.
 */
package com.crm.activity.controller;

import com.alibaba.fastjson.JSON;
import com.crm.activity.service.WebActivityOcService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.oc.WebActivityOcSearchDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAddEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcFollowAddEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcRegisterCallbackEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 公共活动OC接口
 */
@RestController
@RequestMapping("/web/oc")
public class WebActivityOcController {
    /**
     * Used by the JMS listener to log each message and any message that parses to nothing.
     */
    private static final Logger log = Logger.getLogger(WebActivityOcController.class);

    @Autowired
    private WebActivityOcService webActivityOcService;

    /**
     * 客户添加
     *
     * @param entity 信息
     * @return 结果
     */
    @PostMapping("/custom/add")
    @FeignClientAnnotation
    public BaseResultDto add(@RequestBody @Validated WebActivityOcAddEntity entity) throws Exception {
        if (!Strings.isNullOrEmpty(entity.getEmail())) {
            entity.setEmail(entity.getEmail().trim().toLowerCase());
        }else{
            entity.setEmail(null);
        }
        webActivityOcService.add(entity);
        return BaseResultDto.success();
    }


    /**
     * 管理添加
     *
     * @param entities 信息
     * @return 结果
     */
    @PostMapping("/manager/adds")
    @FeignClientAnnotation
    public BaseResultDto managerAdds(@RequestBody @Validated List<WebActivityOcAddEntity> entities) throws Exception {
        // Applies the single-add email rule to each element in place; an empty list leaves nothing
        // changed and adds is still called with it.
        for (WebActivityOcAddEntity entity : entities) {
            if (!Strings.isNullOrEmpty(entity.getEmail())) {
                entity.setEmail(entity.getEmail().trim().toLowerCase());
            }else{
                entity.setEmail(null);
            }
        }
        webActivityOcService.adds(entities);
        return BaseResultDto.success();
    }

    /**
     * 后台删除
     *
     * @param entity 删除信息
     * @return 结果
     */
    @PostMapping("/manager/delete")
    @FeignClientAnnotation
    public BaseResultDto delete(@RequestBody @Validated WebActivityOcDeleteEntity entity) throws Exception {
        webActivityOcService.delete(entity);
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
    public ResultWithPagerDto<WebActivityOcSearchDto> list(@RequestBody @Validated WebActivityOcSearchEntity entity) throws Exception {
        ResultWithPagerDto<WebActivityOcSearchDto> result = webActivityOcService.pageSearchList(entity);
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
    public BaseResultDto<WebActivityOcSearchDto> managerSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
        BaseResultDto<WebActivityOcSearchDto> result = webActivityOcService.searchSingle(entity.getId());
        return result;
    }

    /**
     * 分配销售
     *
     * @param entity 分配信息
     * @return 结果
     */
    @PostMapping("/manager/allocation")
    @FeignClientAnnotation
    public BaseResultDto allocation(@RequestBody @Validated WebActivityOcUpdateEntity entity) throws ServiceException {
        // Sales assignment is carried out by the general update method, and this handler declares
        // only ServiceException rather than Exception.
        webActivityOcService.update(entity);
        return BaseResultDto.success();
    }


    /**
     * oc注册回调消息
     *
     * @param content 消息内容
     * @throws Exception
     */
    @Transactional(rollbackFor = Exception.class)
    @JmsListener(destination = "WEB_ACTIVITY_OC_REGISTER")
    public void addMqNumber(String content) throws Exception {
        // Logs the raw content before parsing, so the message text is recorded even when parsing
        // fails or yields nothing.
        log.info(String.format("WEB_ACTIVITY_OC_REGISTER,content:%s", content));
        WebActivityOcRegisterCallbackEntity callbackEntity = JSON.parseObject(content, WebActivityOcRegisterCallbackEntity.class);
        // If fastjson returns null for the content, the handler logs an error and returns without
        // calling the service, so nothing is written.
        if (callbackEntity == null) {
            log.error("WEB_ACTIVITY_OC_REGISTER,callbackEntity is null");
            return;
        }
        // Runs inside the transaction declared with rollbackFor Exception, so checked exceptions
        // from registerValid also roll back its work and then propagate out of the listener.
        webActivityOcService.registerValid(callbackEntity);
    }

    /**
     * 后台跟进添加
     *
     * @param entity 信息
     * @return 结果
     */
    @PostMapping("/manager/follow/add")
    @FeignClientAnnotation
    public BaseResultDto managerFollowAdd(@RequestBody @Validated WebActivityOcFollowAddEntity entity) throws Exception {
        webActivityOcService.followAdd(entity);
        return BaseResultDto.success();
    }

    /**
     * 后台跟进列表
     *
     * @param entity 信息
     * @return 结果
     */
    @PostMapping("/manager/follow/search/list")
    @FeignClientAnnotation
    public BaseResultDto followList(@RequestBody WebActivityOcFollowAddEntity entity) throws Exception {
        // Only activityOcId is read from the body; the body is not annotated with @Validated, so a
        // null id reaches followList unchecked.
        return BaseResultDto.success(webActivityOcService.followList(entity.getActivityOcId()));
    }
}
