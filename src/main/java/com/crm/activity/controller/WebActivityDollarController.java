/*
 * Exposes manager create, delete, update and search for dollar activity records as POST endpoints
 * under /web/activity/dollar, each forwarding its body to WebActivityDollarService. Writes answer
 * with an empty success result, the single lookup is wrapped in BaseResultDto, and the paged
 * search returns the service's ResultWithPagerDto as it comes.
 */
package com.crm.activity.controller;

import com.crm.activity.service.WebActivityDollarService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.dollar.WebActivityDollarListDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.dollar.WebActivityDollarAddEntity;
import com.crm.rely.backend.core.entity.web.activity.dollar.WebActivityDollarDeleteEntitys;
import com.crm.rely.backend.core.entity.web.activity.dollar.WebActivityDollarSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.dollar.WebActivityDollarUpdateEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/web/activity/dollar")
public class WebActivityDollarController {

	/**
	 * The only collaborator; each endpoint below forwards to exactly one of its methods.
	 */
	@Autowired
	private WebActivityDollarService webActivityDollarService;

	/**
	 * 美金-新增
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/add"})
	@FeignClientAnnotation
	public BaseResultDto add(@RequestBody @Validated WebActivityDollarAddEntity entity) throws Exception {
		// Reached only after the @Validated body passes bean validation; success is returned once
		// add completes.
		webActivityDollarService.add(entity);
		return BaseResultDto.success();
	}

	/**
	 * 美金-删除
	 *
	 * @param entitys
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/delete"})
	@FeignClientAnnotation
	public BaseResultDto delete(@RequestBody @Validated WebActivityDollarDeleteEntitys entitys) throws Exception {
		// A service exception propagates unchanged, so success is reported only when the delete
		// call returns.
		webActivityDollarService.delete(entitys);
		return BaseResultDto.success();
	}

	/**
	 * 美金-更新
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/update"})
	@FeignClientAnnotation
	public BaseResultDto update(@RequestBody @Validated WebActivityDollarUpdateEntity entity) throws Exception {
		// Same pattern as add: validate, forward, and report success.
		webActivityDollarService.update(entity);
		return BaseResultDto.success();
	}

	/**
	 * 美金-查询,分页
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */

	@PostMapping(value = {"/manager/search/list"})
	@FeignClientAnnotation
	public ResultWithPagerDto<WebActivityDollarListDto> pageList(@RequestBody WebActivityDollarSearchEntity entity) throws Exception {
		// The search body skips @Validated, and the pager result is passed through without a
		// BaseResultDto wrapper.
		return  webActivityDollarService.searchPageList(entity);
	}


	/**
	 * 美金-查询单体
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/search/single"})
	@FeignClientAnnotation
	public BaseResultDto searchSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
		// Fetches one record by the id in SingleLongEntity and wraps it in a success result.
		return  BaseResultDto.success(webActivityDollarService.searchSingle(entity));
	}

}
