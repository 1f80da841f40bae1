/*
 * Serves POST endpoints under /activity/dubai/exhibition that delegate to the exhibition service:
 * saving a validated form, paged searching, listing country configurations and looking up a
 * country's QR code domain. The search passes the service's paged result through unchanged, while
 * the country endpoints wrap the service's return value in a success result.
 */
package com.crm.activity.controller;

import com.crm.activity.service.ActivityDubaiExhibitionService;
import com.crm.rely.backend.core.dto.activity.ActivityDubaiExhibitionCountryConfigDto;
import com.crm.rely.backend.core.dto.activity.ActivityDubaiExhibitionDto;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.entity.activity.ActivityDubaiExhibitionAddEntity;
import com.crm.rely.backend.core.entity.activity.ActivityDubaiExhibitionListSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/activity/dubai/exhibition")
public class ActivityDubaiExhibitionController {
    @Autowired
    private ActivityDubaiExhibitionService activityDubaiExhibitionService;

    @PostMapping("/add")
    public BaseResultDto<Object> saveForm(@RequestBody @Validated ActivityDubaiExhibitionAddEntity entity) throws ServiceException {
        // Because the body is marked @Validated, Spring runs bean validation before this method is
        // entered, so a body that fails validation never reaches the service.
        activityDubaiExhibitionService.saveForm(entity);
        return BaseResultDto.success();
    }

    @PostMapping("/search/list")
    public BaseResultWithPagerDto<List<ActivityDubaiExhibitionDto>> searchList(@RequestBody ActivityDubaiExhibitionListSearchEntity entity) throws ServiceException {
        return activityDubaiExhibitionService.searchList(entity);
    }

    @PostMapping("/countries")
    public BaseResultDto<List<ActivityDubaiExhibitionCountryConfigDto>> countryConfig() throws ServiceException {
        return BaseResultDto.success(activityDubaiExhibitionService.countryConfig());
    }

    @PostMapping("/countryQrCodeDomain")
    public BaseResultDto<String> countryQrCodeDomain(@RequestBody ActivityDubaiExhibitionListSearchEntity entity) throws ServiceException {
        // Only the country code is read from the search entity, and the constant 1 is always
        // passed as the valid argument, so callers cannot choose that value and any other search
        // fields are ignored.
        return BaseResultDto.success(activityDubaiExhibitionService.getCountryQrCodeDomainByCodeAndValid(entity.getCountryCode(), 1));
    }

}
