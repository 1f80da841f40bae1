/*
 * Exposes manager create, delete, update and search for OC area records as POST endpoints under
 * /web/oc/area, each delegating to WebActivityOcAreaService. Besides the paged search, an all-list
 * endpoint returns every match wrapped in BaseResultDto. The write endpoints return an empty
 * success result.
 */
package com.crm.activity.controller;

import com.crm.activity.service.WebActivityOcAreaService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.oc.WebActivityOcAreaListDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAreaAddEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAreaDeleteEntitys;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAreaSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAreaUpdateEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/web/oc/area")
public class WebActivityOcAreaController {

	/**
	 * The only collaborator; each endpoint below calls exactly one of its methods.
	 */
	@Autowired
	private WebActivityOcAreaService webActivityOcAreaService;

	/**
	 * OC区域-新增
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/add"})
	@FeignClientAnnotation
	public BaseResultDto add(@RequestBody @Validated WebActivityOcAreaAddEntity entity) throws Exception {
		// The body must pass bean validation before the service is called.
		webActivityOcAreaService.add(entity);
		return BaseResultDto.success();
	}

	/**
	 * OC区域-删除
	 *
	 * @param entitys
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/delete"})
	public BaseResultDto delete(@RequestBody @Validated WebActivityOcAreaDeleteEntitys entitys) throws Exception {
		// Success is reported only if the service's delete returns without throwing.
		webActivityOcAreaService.delete(entitys);
		return BaseResultDto.success();
	}

	/**
	 * OC区域-更新
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/update"})
	@FeignClientAnnotation
	public BaseResultDto update(@RequestBody @Validated WebActivityOcAreaUpdateEntity entity) throws Exception {
		// Validated, then forwarded unchanged to the service.
		webActivityOcAreaService.update(entity);
		return BaseResultDto.success();
	}

	/**
	 * OC区域-查询,分页
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */

	@PostMapping(value = {"/manager/search/list"})
	@FeignClientAnnotation
	public ResultWithPagerDto<WebActivityOcAreaListDto> pageList(@RequestBody WebActivityOcAreaSearchEntity entity) throws Exception {
		// This search body is not @Validated, and the paged result is returned as the service
		// built it.
		return  webActivityOcAreaService.searchPageList(entity);
	}


	/**
	 * OC区域-查询单体
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/search/single"})
	@FeignClientAnnotation
	public BaseResultDto searchSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
		// Looks up one area by the id in SingleLongEntity; the result is wrapped in a success
		// result.
		WebActivityOcAreaListDto result = webActivityOcAreaService.searchSingle(entity);
		return  BaseResultDto.success(result);
	}

	/**
	 * OC区域-全部列表
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/all/list"})
	@FeignClientAnnotation
	public BaseResultDto getAllList(@RequestBody WebActivityOcAreaSearchEntity entity) throws Exception {
		// Shares the search entity type with the paged list but returns the service's unpaged
		// result wrapped in BaseResultDto, again without validating the body.
		return  BaseResultDto.success(webActivityOcAreaService.getAllList(entity));
	}

}
