/*
 * Exposes manager create, delete, update and search for monthly activity records as POST endpoints
 * under /web/activity/monthly, each a thin wrapper over WebActivityMonthlyService. The write
 * endpoints return an empty success result, the single lookup is wrapped in BaseResultDto, and the
 * paged search returns the service's ResultWithPagerDto directly.
 */
package com.crm.activity.controller;

import com.crm.activity.service.WebActivityMonthlyService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.monthly.WebActivityMonthlyListDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.monthly.WebActivityMonthlyAddEntity;
import com.crm.rely.backend.core.entity.web.activity.monthly.WebActivityMonthlyDeleteEntitys;
import com.crm.rely.backend.core.entity.web.activity.monthly.WebActivityMonthlySearchEntity;
import com.crm.rely.backend.core.entity.web.activity.monthly.WebActivityMonthlyUpdateEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/web/activity/monthly")
public class WebActivityMonthlyController {

	/**
	 * The only collaborator; each endpoint below makes a single call to it.
	 */
	@Autowired
	private WebActivityMonthlyService webActivityMonthlyService;

	/**
	 * 月度活动-新增
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/add"})
	@FeignClientAnnotation
	public BaseResultDto add(@RequestBody @Validated WebActivityMonthlyAddEntity entity) throws Exception {
		// Runs only once the @Validated body has passed bean validation; success is returned after
		// add completes.
		webActivityMonthlyService.add(entity);
		return BaseResultDto.success();
	}

	/**
	 * 月度活动-删除
	 *
	 * @param entitys
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/delete"})
	@FeignClientAnnotation
	public BaseResultDto delete(@RequestBody @Validated WebActivityMonthlyDeleteEntitys entitys) throws Exception {
		// Any exception from the service propagates, so success means the delete call returned
		// normally.
		webActivityMonthlyService.delete(entitys);
		return BaseResultDto.success();
	}

	/**
	 * 月度活动-更新
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/update"})
	@FeignClientAnnotation
	public BaseResultDto update(@RequestBody @Validated WebActivityMonthlyUpdateEntity entity) throws Exception {
		// Validated and forwarded unchanged, as in add.
		webActivityMonthlyService.update(entity);
		return BaseResultDto.success();
	}

	/**
	 * 月度活动-查询,分页
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */

	@PostMapping(value = {"/manager/search/list"})
	@FeignClientAnnotation
	public ResultWithPagerDto<WebActivityMonthlyListDto> pageList(@RequestBody WebActivityMonthlySearchEntity entity) throws Exception {
		// This search body carries no @Validated, and the paged result is returned without a
		// BaseResultDto wrapper.
		return  webActivityMonthlyService.searchPageList(entity);
	}


	/**
	 * 月度活动-查询单体
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/search/single"})
	@FeignClientAnnotation
	public BaseResultDto searchSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
		// Loads one record by the id in SingleLongEntity and wraps it in a success result.
		return  BaseResultDto.success(webActivityMonthlyService.searchSingle(entity));
	}

}
