/*
 * Exposes the surplus-give activity over HTTP POST to two kinds of caller. Member endpoints under
 * /custom take the caller from an InfoEntity and copy its customer id, and for some calls its CId,
 * into the request body before delegating. Manager endpoints under /manager pass the body straight
 * to CustomActivitySurplusGiveService. The info endpoint reads the
 * CUSTOM_ACTIVITY_GIVE_DEPOSIT_CID setting through SysConfigService to choose between two service
 * lookups. A daily scheduled job and a manual endpoint both run the service's completion task, and
 * one more endpoint publishes a payload through MqSendService.
 */
package com.crm.activity.controller;

import com.crm.activity.service.CustomActivitySurplusGiveService;
import com.crm.activity.service.SysConfigService;
import com.crm.rely.backend.core.constant.FeignClientAnnotation;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.surplus.CustomActivitySurplusGiveDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositGiveCancelEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusGiveAmountEntity;
import com.crm.rely.backend.core.entity.custom.activity.surplus.CustomActivitySurplusGiveSearcherEntity;
import com.crm.rely.backend.core.entity.custom.info.InfoEntity;
import com.crm.rely.backend.core.entity.ib.account.AccountInfoListEntity;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.service.MqSendService;
import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/custom/activity/surplus")
public class CustomActivitySurplusGiveController {


	/**
	 * Used only by the scheduled task, to mark the start and end of a run and to record a failure
	 * before rethrowing it.
	 */
	private final static Logger log = LoggerFactory.getLogger(CustomActivitySurplusGiveController.class);
	/**
	 * Holds the activity logic; the endpoints below fill in caller identity, call one method here
	 * and wrap the result.
	 */
	@Autowired
	private CustomActivitySurplusGiveService service;

	/**
	 * Used only by the test endpoint to publish a message.
	 */
	@Autowired
	private MqSendService mqSendService;

	/**
	 * Consulted by info to read the list of CId values that get the newer lookup.
	 */
	@Autowired
	private SysConfigService sysConfigService;


	/**
	 * 活动信息
	 *
	 * @param infoEntity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/custom/info"})
	@FeignClientAnnotation
	public BaseResultDto info(InfoEntity infoEntity) throws Exception {
		// The setting holds comma-separated CId values; a caller whose CId is listed gets getInfo,
		// while an empty setting or an unlisted CId falls through to getInfoOld.
		SysConfigTable sysConfigTable = sysConfigService.getByCode("CUSTOM_ACTIVITY_GIVE_DEPOSIT_CID");
		if (!Strings.isNullOrEmpty(sysConfigTable.getValue())) {

			// split does not trim, so for a value "3, 7" the tokens are "3" and " 7", and a caller
			// with CId 7 would not match.
			List<String> cids= Arrays.asList(sysConfigTable.getValue().split(","));
			// The CId is compared in its String.valueOf form against the exact split tokens.
			if (cids.contains(String.valueOf(infoEntity.getCustomInfo().getCId()))){
				return BaseResultDto.success(service.getInfo(infoEntity));
			}

		}
		// The fallback lookup is keyed only by the customer id, not by the whole InfoEntity.
		return BaseResultDto.success(service.getInfoOld(infoEntity.getCustomInfo().getId()));
	}

	/**
	 * 用户账号可用列表
	 *
	 * @param entity
	 * @param infoEntity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/custom/account/dropdown"})
	@FeignClientAnnotation
	public BaseResultDto accountDropdown(@RequestBody AccountInfoListEntity entity, InfoEntity infoEntity) throws Exception {
		// The customer id is taken from the InfoEntity and overwrites any value the body carried,
		// so the service always receives the caller's own id.
		entity.setCustomId(infoEntity.getCustomInfo().getId());
		return service.accountDropdown(entity);
	}

	/**
	 * 获取账号入金总金额
	 *
	 * @param entity
	 * @param infoEntity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/custom/deposit/amount"})
	@FeignClientAnnotation
	public BaseResultDto getDepositAmount(@RequestBody CustomActivitySurplusGiveAmountEntity entity, InfoEntity infoEntity) throws Exception {
		// Both customer id and CId are set from the caller before the amount is computed,
		// replacing whatever the body sent.
		entity.setCustomId(infoEntity.getCustomInfo().getId());
		entity.setCId(infoEntity.getCustomInfo().getCId());
		return BaseResultDto.success(service.getDepositAmount(entity));
	}

	/**
	 * 新增
	 *
	 * @param entity
	 * @param infoEntity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/custom/add"})
	@FeignClientAnnotation
	public BaseResultDto add(@RequestBody CustomActivitySurplusGiveAddEntity entity, InfoEntity infoEntity) throws Exception {
		// Same identity fill as the amount query; the add itself returns no data, only a success
		// result.
		entity.setCustomId(infoEntity.getCustomInfo().getId());
		entity.setCId(infoEntity.getCustomInfo().getCId());
		service.add(entity);
		return BaseResultDto.success();
	}

	/**
	 * 会员活动列表
	 *
	 * @param entity
	 * @param infoEntity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/custom/search/list"})
	@FeignClientAnnotation
	public BaseResultDto customSearcherList(@RequestBody @Validated CustomActivitySurplusGiveSearcherEntity entity, InfoEntity infoEntity) throws Exception {
		// Only the customer id is filled here, not the CId.
		entity.setCustomId(infoEntity.getCustomInfo().getId());
		return BaseResultDto.success(service.customSearcherList(entity));
	}

	/**
	 * 恢复活动（会员）
	 *
	 * @param entity
	 * @param infoEntity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/custom/recover/creadit"})
	@FeignClientAnnotation
	public BaseResultDto recoverCreadit(@RequestBody @Validated SingleLongEntity entity, InfoEntity infoEntity) throws Exception {
		// Passes the activity id together with the whole InfoEntity, so the service can act on the
		// caller's identity.
		service.recoverCreadit(entity.getId(), infoEntity);
		return BaseResultDto.success();
	}

	/**
	 * 取消活动（会员）
	 *
	 * @param entity
	 * @param infoEntity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/custom/cancel"})
	@FeignClientAnnotation
	public BaseResultDto cancel(@RequestBody @Validated SingleLongEntity entity, InfoEntity infoEntity) throws Exception {
		// Same argument shape as recover: the activity id from the body plus the caller's
		// InfoEntity.
		service.cancel(entity.getId(), infoEntity);
		return BaseResultDto.success();
	}

	/**
	 * 列表
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/search/list"})
	@FeignClientAnnotation
	public ResultWithPagerDto<CustomActivitySurplusGiveDto> searcherList(@RequestBody @Validated CustomActivitySurplusGiveSearcherEntity entity) throws Exception {
		// The service's paged result is returned directly, without the BaseResultDto wrapper used
		// by the member endpoints.
		ResultWithPagerDto<CustomActivitySurplusGiveDto> resultWithPagerDto = service.pageList(entity);
		return resultWithPagerDto;
	}

	/**
	 * 恢复活动（管理后台）
	 *
	 * @param entity
	 * @param infoEntity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/recover/creadit"})
	@FeignClientAnnotation
	public BaseResultDto managerRecoverCreadit(@RequestBody @Validated SingleLongEntity entity, InfoEntity infoEntity) throws Exception {
		// Calls the same service method as the member recover endpoint; only the path differs.
		service.recoverCreadit(entity.getId(), infoEntity);
		return BaseResultDto.success();
	}

	/**
	 * 取消活动（管理后台）
	 *
	 * @param entity
	 * @param infoEntity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/cancel"})
	@FeignClientAnnotation
	public BaseResultDto managerCancel(@RequestBody @Validated SingleLongEntity entity, InfoEntity infoEntity) throws Exception {
		// Calls the same service method as the member cancel endpoint; only the path differs.
		service.cancel(entity.getId(), infoEntity);
		return BaseResultDto.success();
	}

	/**
	 * 结束活动（管理后台）
	 *
	 * @param entity
	 * @param infoEntity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/complete"})
	@FeignClientAnnotation
	public BaseResultDto managerComplete(@RequestBody @Validated SingleLongEntity entity, InfoEntity infoEntity) throws Exception {
		// Completing an activity is offered only on the manager side.
		service.complete(entity.getId(), infoEntity);
		return BaseResultDto.success();
	}

	/**
	 * 导出
	 *
	 * @param entity
	 * @return
	 * @throws Exception
	 */
	@PostMapping(value = {"/manager/export"})
	@FeignClientAnnotation
	public List<CustomActivitySurplusGiveDto> searcherListExport(@RequestBody CustomActivitySurplusGiveSearcherEntity entity) throws Exception {
		// Returns a plain, unpaged list for export rather than a paged result.
		List<CustomActivitySurplusGiveDto> dto = service.searcherListExport(entity);
		return dto;
	}


	/**
	 * 每日 00:15 执行月盈赠金活动完成任务
	 */
	@Transactional(rollbackFor = Exception.class)
	@Scheduled(cron = "0 15 0 * *  ?")
	public void surplusGiveCompleteTask() throws Exception {
		// A failure is logged and then rethrown, so it still reaches the
		// @Transactional(rollbackFor = Exception.class) handling and the scheduler.
		try {
			log.info("月盈赠金活动任务开始 ---------------");
			service.surplusGiveCompleteTask();
			log.info("月盈赠金活动任务结束 ---------------");
		} catch (Exception e) {
			log.error(e.getMessage(),e);
			throw e;
		}
	}


	@PostMapping(value = {"/surplusGiveCompleteTask"})
	public BaseResultDto surplusGiveCompleteTask(@RequestBody @Validated CustomActivityDepositGiveCancelEntity cancelEntity) throws Exception {
		/** 手动触发月盈赠金活动完成任务 */
		service.surplusGiveCompleteTask();
		return BaseResultDto.success();
	}


	/**
	 * Publishes the validated body under the CUSTOM_ACTIVITY_SURPLUS_GIVE key through
	 * MqSendService and reports success once send returns.
	 */
	@PostMapping(value = {"/test"})
	public BaseResultDto test(@RequestBody @Validated CustomActivityDepositGiveCancelEntity cancelEntity) throws Exception {
		mqSendService.send("CUSTOM_ACTIVITY_SURPLUS_GIVE", cancelEntity);
		return BaseResultDto.success();
	}

}
