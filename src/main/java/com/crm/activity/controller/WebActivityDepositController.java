/*
 * Exposes manager create, delete, update and search for deposit-give settings as POST endpoints
 * under /web/activity/deposit/give, each delegating to WebActivityDepositGiveService. The three
 * writes return a bare success result, the single lookup wraps the service result in
 * BaseResultDto, and the paged list returns the service's ResultWithPagerDto unchanged.
 */
package com.crm.activity.controller;

import com.crm.activity.service.WebActivityDepositGiveService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.deposit.WebActivityDepositGiveListDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.activity.deposit.WebActivityDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.web.activity.deposit.WebActivityDepositGiveDeleteEntitys;
import com.crm.rely.backend.core.entity.web.activity.deposit.WebActivityDepositGiveSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.deposit.WebActivityDepositGiveUpdateEntity;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/web/activity/deposit/give")
public class WebActivityDepositController {

	/**
	 * The single collaborator; every endpoint here makes exactly one call to it.
	 */
	@Autowired
	private WebActivityDepositGiveService webActivityDepositGiveService;

	/**
	 * 入金赠送-新增
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/add"})
	@FeignClientAnnotation
	public BaseResultDto add(@RequestBody @Validated WebActivityDepositGiveAddEntity entity) throws Exception {
		// The body is bean-validated before this runs, so a validation failure never reaches the
		// service.
		webActivityDepositGiveService.add(entity);
		return BaseResultDto.success();
	}

	/**
	 * 入金赠送-删除
	 *
	 * @param entitys
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/delete"})
	@FeignClientAnnotation
	public BaseResultDto delete(@RequestBody @Validated WebActivityDepositGiveDeleteEntitys entitys) throws Exception {
		// Success is reported once the service returns; any exception propagates to the
		// framework's error handling instead.
		webActivityDepositGiveService.delete(entitys);
		return BaseResultDto.success();
	}

	/**
	 * 入金赠送-更新
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/update"})
	@FeignClientAnnotation
	public BaseResultDto update(@RequestBody @Validated WebActivityDepositGiveUpdateEntity entity) throws Exception {
		// Validated like add, then handed to the service unchanged.
		webActivityDepositGiveService.update(entity);
		return BaseResultDto.success();
	}

	/**
	 * 入金赠送-查询,分页
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */

	@PostMapping(value = {"/manager/search/list"})
	@FeignClientAnnotation
	public ResultWithPagerDto<WebActivityDepositGiveListDto> pageList(@RequestBody WebActivityDepositGiveSearchEntity entity) throws Exception {
		// Unlike the write endpoints, this search body is not @Validated, and the paged result is
		// returned without a BaseResultDto wrapper.
		return  webActivityDepositGiveService.searchPageList(entity);
	}


	/**
	 * 入金赠送-查询单体
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/search/single"})
	@FeignClientAnnotation
	public BaseResultDto searchSingle(@RequestBody @Validated SingleLongEntity entity) throws Exception {
		// Looks up one record by the id carried in SingleLongEntity and wraps it in a success
		// result.
		return  BaseResultDto.success(webActivityDepositGiveService.searchSingle(entity));
	}

}
