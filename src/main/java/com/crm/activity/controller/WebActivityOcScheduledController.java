/*
 * Exposes manager create, update, delete and search for OC scheduled activities as POST endpoints
 * under /web/oc/scheduled, each a thin wrapper over WebActivityOcScheduledService. Unlike the
 * sibling controllers, the paged search validates its body, and the single lookup declares a typed
 * BaseResultDto<WebActivityOcScheduledDto>. The write endpoints return an empty success result.
 */
package com.crm.activity.controller;

import com.crm.activity.service.WebActivityOcScheduledService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.oc.WebActivityOcScheduledDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcScheduledAddEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcScheduledDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcScheduledSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcScheduledUpdateEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * OC定时活动管理
 */
@RestController
@RequestMapping("/web/oc/scheduled")
public class WebActivityOcScheduledController {

	/**
	 * The only collaborator; every endpoint below forwards its validated body to one of its
	 * methods.
	 */
	@Autowired
	private WebActivityOcScheduledService service;

	/**
	 * 新增
	 *
	 * @param entity 实体
	 * @return result
	 * @throws Exception ex
	 */
	@PostMapping("/manager/add")
	@FeignClientAnnotation
	public BaseResultDto add(@RequestBody @Validated WebActivityOcScheduledAddEntity entity)
			throws Exception {
		// Reached only after the body passes bean validation; success follows once add returns.
		service.add(entity);
		return BaseResultDto.success();
	}

	/**
	 * 更新
	 *
	 * @param entity 实体
	 * @return result
	 * @throws Exception ex
	 */
	@PostMapping("/manager/update")
	@FeignClientAnnotation
	public BaseResultDto update(@RequestBody @Validated WebActivityOcScheduledUpdateEntity entity)
			throws Exception {
		// Same flow as add: validate, forward, and report success.
		service.update(entity);
		return BaseResultDto.success();
	}

	/**
	 * 删除
	 *
	 * @param entity 实体
	 * @return result
	 * @throws Exception ex
	 */
	@PostMapping("/manager/delete")
	@FeignClientAnnotation
	public BaseResultDto delete(@RequestBody @Validated WebActivityOcScheduledDeleteEntity entity)
			throws Exception {
		// Takes a single delete entity; any service exception propagates instead of a success
		// result.
		service.delete(entity);
		return BaseResultDto.success();
	}

	/**
	 * 查询，分页
	 *
	 * @param entity 实体
	 * @return result
	 * @throws Exception ex
	 */
	@PostMapping("/manager/search/list")
	@FeignClientAnnotation
	public ResultWithPagerDto<WebActivityOcScheduledDto> pageList(@RequestBody @Validated WebActivityOcScheduledSearchEntity entity)
			throws Exception {
		// The search body is @Validated here, so invalid paging or filter input is rejected before
		// the service runs; the pager result is returned as built.
		ResultWithPagerDto<WebActivityOcScheduledDto> result = service.searchPageList(entity);
		return result;
	}

	/**
	 * 查询单体
	 *
	 * @param entity 实体
	 * @return result
	 * @throws Exception ex
	 */
	@PostMapping(value = {"/manager/search/single"})
	@FeignClientAnnotation
	public BaseResultDto<WebActivityOcScheduledDto> single(@RequestBody @Validated SingleLongEntity entity)
			throws Exception {
		// Fetches one scheduled activity by the id in SingleLongEntity and wraps it in a typed
		// success result.
		WebActivityOcScheduledDto dto = service.searchSingle(entity);
		return BaseResultDto.success(dto);
	}

}
