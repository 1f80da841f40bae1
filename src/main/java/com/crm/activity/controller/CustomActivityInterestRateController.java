/*
 * Customer-facing endpoints for an interest-rate activity: one reports the caller's activity state
 * and one records a claim. Both delegate to CustomActivityInterestRateService and take the
 * caller's identity from InfoEntity.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityInterestRateExtraCustomRecordService;
import com.crm.activity.service.CustomActivityInterestRateService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.custom.activity.interest.rate.CustomActivityInterestRateInfoDto;
import com.crm.rely.backend.core.entity.custom.activity.interest.rate.CustomActivityInterestRateExtraCustomRecordAddEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 利息计息参与活动
 */
@RestController
@RequestMapping("/custom/activity/interest/rate")
public class CustomActivityInterestRateController {
    private static final Logger log = Logger.getLogger(CustomActivityInterestRateController.class);

    @Autowired
    private CustomActivityInterestRateService service;
    @Autowired
    private CustomActivityInterestRateExtraCustomRecordService customActivityInterestRateExtraCustomRecordService;

    /**
     * Named add, but it only reads. When the activity has ended the payload is the boolean false
     * instead of an info DTO, so clients must handle both shapes. Otherwise the info is looked up
     * by the customer's CId, not by id.
     */
    @PostMapping("/custom/info")
    @FeignClientAnnotation
    public BaseResultDto add(InfoEntity infoEntity) throws Exception {

        if (service.isEndActivity()) {
            return BaseResultDto.success(false);
        }

        CustomActivityInterestRateInfoDto dto = service.getInfo(infoEntity.getCustomInfo().getCId());

        return BaseResultDto.success(dto);
    }


    @PostMapping("/custom/claim")
    @FeignClientAnnotation
    public BaseResultDto claim(@RequestBody @Validated CustomActivityInterestRateExtraCustomRecordAddEntity entity,
                               InfoEntity infoEntity) throws Exception {

        // Both identifiers are overwritten from the session before claim runs. Values sent in the
        // body are therefore ignored, and a customer can only claim for themselves.
        entity.setCustomId(infoEntity.getCustomInfo().getId());
        entity.setCId(infoEntity.getCustomInfo().getCId());
        service.claim(entity);

        return BaseResultDto.success();
    }


}
