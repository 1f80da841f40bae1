/*
 * Single customer endpoint for a limited-requite activity. It returns whatever the service reports
 * for the caller, looked up by the customer id and country from InfoEntity rather than from the
 * request body.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivityLimitedRequiteService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/custom/activity/limited/requite")
public class CustomActivityLimitedRequiteController {
    private static final Logger log = LoggerFactory.getLogger(CustomActivityLimitedRequiteController.class);

    @Autowired
    private CustomActivityLimitedRequiteService service;


    @PostMapping("/custom/info")
    @FeignClientAnnotation
    public BaseResultDto info(InfoEntity infoEntity) throws Exception {

        // No null or error check is made here; whatever getInfo returns is passed unchanged to
        // BaseResultDto.success.
        return BaseResultDto.success(service.getInfo(infoEntity.getCustomInfo().getId(), infoEntity.getCustomInfo().getCountry()));
    }


}
