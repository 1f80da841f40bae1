/*
 * Runs a promotion that grants each customer credit equal to a configured percentage of a request
 * amount, capped at a configured maximum. Every grant is checked against the configuration that
 * getActivityConfig parses from a system config row. save creates or updates the single row per
 * customer, adds the grant to creditTotalAmount, and hands the granted amount to the record
 * service. cancelActivity and the scheduled automaticActivityEnd move active rows from status 1 to
 * status 3 or 2 and tell the record service. Withdrawal notices arrive on a JMS queue and pass
 * through callbackCredit to customWithdraw, which saves a negative credit adjustment through the
 * amount service.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.AccountInfoMapper;
import com.crm.activity.dao.mapper.CustomActivityMidyearTenPercentGiveMapper;
import com.crm.activity.dao.repository.CustomActivityMidyearTenPercentGiveRepository;
import com.crm.activity.service.CustomActivityMidyearTenPercentGiveAgentService;
import com.crm.activity.service.CustomActivityMidyearTenPercentGiveAmountService;
import com.crm.activity.service.CustomActivityMidyearTenPercentGiveRecordService;
import com.crm.activity.service.CustomActivityMidyearTenPercentGiveService;
import com.crm.activity.service.SysConfigService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveDto;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityWithdrawNoticeEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.amount.CustomActivityMidyearTenPercentGiveAmountAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityMidyearTenPercentGiveTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.view.AccountAmountView;
import com.crm.rely.backend.core.pojo.view.AccountInfoView;
import com.crm.rely.backend.core.pojo.view.CustomActivityMidyearTenPercentGiveView;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomActivityMidyearTenPercentGiveServiceImpl implements CustomActivityMidyearTenPercentGiveService {

	private final static Logger log = Logger.getLogger(CustomActivityMidyearTenPercentGiveServiceImpl.class);

	/**
	 * The repository handles single-row lookups, saves and deletes, while the mapper below handles
	 * counting and paging queries.
	 */
	@Autowired
	private CustomActivityMidyearTenPercentGiveRepository customActivityPercentageGiveRepository;

	@Autowired
	private CustomActivityMidyearTenPercentGiveMapper customActivityPercentageGiveMapper;

	@Autowired
	private CustomActivityMidyearTenPercentGiveRecordService customActivityMidyearTenPercentGiveRecordService;

	@Autowired
	private CustomActivityMidyearTenPercentGiveAgentService customActivityMidyearTenPercentGiveAgentService;

	@Autowired
	private SysConfigService sysConfigService;

	@Autowired
	private AccountInfoMapper accountInfoMapper;

	@Autowired
	private CustomActivityMidyearTenPercentGiveAmountService customActivityMidyearTenPercentGiveAmountService;

	/**
	 * Silently returns without granting in each of these cases: wrong login type, outside the
	 * application window, agent check fails, cap already reached, or account not found. Config
	 * problems instead throw system_error and roll back.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void save(CustomActivityMidyearTenPercentGiveAddEntity entity) throws ServiceException {

		CustomActivityMidyearTenPercentGiveConfigEntity customActivityMidyearTenPercentGiveConfigEntity = getActivityConfig();

		// The list is raw, so contains relies on equals; the login type must have the same boxed
		// type as the configured values to match.
		List loginTypeList = Arrays.asList(customActivityMidyearTenPercentGiveConfigEntity.getLoginTypes());
		if (!loginTypeList.contains(entity.getLoginType())) {
			String error = String
					.format("save info:%s(账号类型错误),customActivityMidyearTenPercentGiveConfig:%s",
							JSON.toJSONString(entity),
							JSON.toJSONString(customActivityMidyearTenPercentGiveConfigEntity));
			log.info(error);
			return;
		}

		// Both ends of the window are inclusive: a request is rejected only if it comes strictly
		// before the start or strictly after the end.
		Date time = new Date();
		if (time.getTime() < customActivityMidyearTenPercentGiveConfigEntity
				.getApplicationStartTime().getTime()
				|| time.getTime() > customActivityMidyearTenPercentGiveConfigEntity
						.getApplicationEndTime().getTime()) {
			log.info(String.format("customActivityMidyearTenPercentGiveConfig："
					+ "%s,info:%s", JSON
					.toJSONString(customActivityMidyearTenPercentGiveConfigEntity),
					JSON.toJSONString(entity)));
			return;
		}
		// A failed agent check is logged and dropped, not thrown, so the caller sees success.
		boolean verifyAgent = customActivityMidyearTenPercentGiveAgentService
				.verifyStamp(entity.getAgentId());
		if (!verifyAgent) {
			log.info(String.format("verifyStamp fail,info:%s",
					JSON.toJSONString(entity)));
			return;
		}

		// One participation row per customId is assumed; findFirst uses whichever row comes first
		// if there are more.
		CustomActivityMidyearTenPercentGiveTable customActivityMidyearTenPercentGiveTable = customActivityPercentageGiveRepository
				.findFirstByCustomId(entity.getCustomId());

		// A new row starts active (status 1) with a zero total, and it copies the activity window
		// from the current config. Later config edits therefore do not move the window of rows
		// that already exist.
		if (customActivityMidyearTenPercentGiveTable == null) {
			customActivityMidyearTenPercentGiveTable = new CustomActivityMidyearTenPercentGiveTable();
			customActivityMidyearTenPercentGiveTable.setCustomId(entity
					.getCustomId());
			customActivityMidyearTenPercentGiveTable
					.setCId(entity.getCId());
			customActivityMidyearTenPercentGiveTable
					.setActivityStatus(1);
			customActivityMidyearTenPercentGiveTable
					.setActivityEndTime(customActivityMidyearTenPercentGiveConfigEntity
							.getActivityEndTime());
			customActivityMidyearTenPercentGiveTable
					.setActivityStartTime(customActivityMidyearTenPercentGiveConfigEntity
							.getActivityStartTime());
			customActivityMidyearTenPercentGiveTable.setAgentId(entity
					.getAgentId());
			customActivityMidyearTenPercentGiveTable.setCountry(entity
					.getCountry());
			customActivityMidyearTenPercentGiveTable
					.setCountryName(entity.getCountryName());
			customActivityMidyearTenPercentGiveTable
					.setCountryEnName(entity.getCountryEnName());
			customActivityMidyearTenPercentGiveTable
					.setName(entity.getName());
			customActivityMidyearTenPercentGiveTable
					.setRevokeStatus(0);
			customActivityMidyearTenPercentGiveTable
					.setCreditTotalAmount(BigDecimal.ZERO);
			customActivityMidyearTenPercentGiveTable.setAddTime(new Date());

		} else {
			// An existing row whose total has reached the cap receives nothing more.
			if (customActivityMidyearTenPercentGiveTable.getCreditTotalAmount()
					.compareTo(
							customActivityMidyearTenPercentGiveConfigEntity
									.getMaxGiveAmount()) >= 0) {
				log.info(String
						.format("save info:%s(customActivityMidyearTenPercentGiveTable.getCreditTotalAmount().compareTo(customActivityMidyearTenPercentGiveConfigEntity.getMaxGiveAmount()>=0)",
								JSON.toJSONString(entity)));
				return;

			}
		}

		// A new row has a total of zero, so this check can only stop it when maxGiveAmount is zero
		// or negative.
		if (customActivityMidyearTenPercentGiveTable.getCreditTotalAmount()
				.compareTo(
						customActivityMidyearTenPercentGiveConfigEntity
								.getMaxGiveAmount()) >= 0) {
			log.info(String
					.format("customActivityMidyearTenPercentGiveTable info:%s，customActivityMidyearTenPercentGiveConfig：%s,info:%s",
							JSON.toJSONString(customActivityMidyearTenPercentGiveTable),
							JSON.toJSONString(customActivityMidyearTenPercentGiveConfigEntity),
							JSON.toJSONString(entity)));
			return;
		}

		AccountAmountView accountAmountView = accountInfoMapper
				.getAccountAmountByLoginAndPlatform(entity.getLogin(),
						entity.getPlatform());
		if (accountAmountView == null) {
			log.info(String.format("save info:%s(account not found)",
					JSON.toJSONString(entity)));
			return;
		}
		// A null account credit is treated as zero. The credit is converted through toString so
		// that any numeric type becomes an exact BigDecimal.
		BigDecimal creditAmount = accountAmountView.getCredit() == null ? BigDecimal.ZERO
				: new BigDecimal(accountAmountView.getCredit().toString());

		// The initial credit is captured only once, on the first save that finds it unset, so it
		// reflects the account before any grant from this activity.
		if (customActivityMidyearTenPercentGiveTable.getCreditInitialAmount() == null) {
			if (accountAmountView.getCredit() == null) {
				customActivityMidyearTenPercentGiveTable
						.setCreditInitialAmount(BigDecimal.ZERO);
			} else {
				customActivityMidyearTenPercentGiveTable
						.setCreditInitialAmount(creditAmount);
			}
		}
		// 账户赠金已超过最大赠金额
		if (creditAmount.compareTo(customActivityMidyearTenPercentGiveConfigEntity
				.getMaxGiveAmount()) > 0) {
			// When the account's credit is already above the cap, no grant or record is written.
			// The row's total is pinned to the cap, so later calls stop at the earlier cap check.
			log.info(String
					.format("save info:%s(accountAmountView.getCredit() > customActivityMidyearTenPercentGiveConfigEntity.getMaxGiveAmount()，accountAmountView ："
							+ "%s", JSON.toJSONString(entity),JSON.toJSONString(accountAmountView)));
			customActivityMidyearTenPercentGiveTable
					.setCreditTotalAmount(customActivityMidyearTenPercentGiveConfigEntity
							.getMaxGiveAmount());
			customActivityPercentageGiveRepository
					.save(customActivityMidyearTenPercentGiveTable);
			return;
		}

		// No rounding is applied. For example, an amount of 1000 with a percentage of 0.1 gives
		// 100.0.
		BigDecimal amountGive = entity.getAmount().multiply(
				customActivityMidyearTenPercentGiveConfigEntity
						.getGiveAmountPercentage());

		// If the account credit plus the grant would exceed the cap, the grant is cut to the
		// remaining room. For example, with a cap of 500, credit of 450 and a grant of 100, the
		// grant becomes 50. It is then cut again if the row's total plus the grant would pass the
		// cap.
		if (amountGive
				.add(creditAmount)
				.compareTo(
						customActivityMidyearTenPercentGiveConfigEntity
								.getMaxGiveAmount()) > 0) {
				//阶段完成 应完成金额 - 账户已有金额
			amountGive = customActivityMidyearTenPercentGiveConfigEntity
							.getMaxGiveAmount()
							.subtract(
									creditAmount);
			//阶段完成 合计已完成+赠金  > 应完成金额
			if (customActivityMidyearTenPercentGiveTable
					.getCreditTotalAmount()
					.add(amountGive)
					.compareTo(
							customActivityMidyearTenPercentGiveConfigEntity
									.getMaxGiveAmount()) > 0) {
				//应完成金额的差额
				amountGive = customActivityMidyearTenPercentGiveConfigEntity
						.getMaxGiveAmount()
						.subtract(
								customActivityMidyearTenPercentGiveTable
										.getCreditTotalAmount());
			}
			// In this branch the row total is set to the cap whatever the grant ended up being.
			// With a cap of 500, a total of 300 and a grant of 50, the total becomes 500, not 350.
			customActivityMidyearTenPercentGiveTable
					.setCreditTotalAmount(customActivityMidyearTenPercentGiveConfigEntity
							.getMaxGiveAmount());

		} else {
			// Only the row's own total limits the grant here. With a cap of 500, a total of 450
			// and a grant of 100, the grant becomes 50 and the total becomes 500. Otherwise the
			// grant is simply added.
			if (customActivityMidyearTenPercentGiveTable
					.getCreditTotalAmount()
					.add(amountGive)
					.compareTo(
							customActivityMidyearTenPercentGiveConfigEntity
									.getMaxGiveAmount()) > 0) {

				amountGive = customActivityMidyearTenPercentGiveConfigEntity
						.getMaxGiveAmount()
						.subtract(
								customActivityMidyearTenPercentGiveTable
										.getCreditTotalAmount());
				customActivityMidyearTenPercentGiveTable
						.setCreditTotalAmount(customActivityMidyearTenPercentGiveConfigEntity
								.getMaxGiveAmount());
			} else {
				customActivityMidyearTenPercentGiveTable
						.setCreditTotalAmount(customActivityMidyearTenPercentGiveTable
								.getCreditTotalAmount().add(amountGive));
			}
		}
		
		// The row is saved before the record so that a new row has an id to pass as the activity
		// id. The record also receives the account credit as it was before this grant.
		customActivityPercentageGiveRepository
				.save(customActivityMidyearTenPercentGiveTable);
		
		// 赠金记录
		customActivityMidyearTenPercentGiveRecordService.save(entity,
				customActivityMidyearTenPercentGiveTable.getId(), amountGive,
				creditAmount);

	}

	/**
	 * Runs the count query first so the pager can be built even when no rows are returned. Each
	 * view is copied into a DTO by matching property names.
	 */
	@Override
	public ResultWithPagerDto<CustomActivityMidyearTenPercentGiveDto> pageList(
			CustomActivityMidyearTenPercentGiveSearchEntity entity)
			throws ServiceException {

		Integer count = customActivityPercentageGiveMapper.countList(entity);
		PageDto pageDto = PageDto.format(entity, count);
		if (count != null && count > 0) {
			List<CustomActivityMidyearTenPercentGiveView> customActivityPercentageGiveTables = customActivityPercentageGiveMapper
					.pageList(entity);
			if (customActivityPercentageGiveTables != null
					&& customActivityPercentageGiveTables.size() > 0) {

				List<CustomActivityMidyearTenPercentGiveDto> customActivityPercentageGiveDtos = new ArrayList<CustomActivityMidyearTenPercentGiveDto>(
						customActivityPercentageGiveTables.size());
				for (CustomActivityMidyearTenPercentGiveView customActivityPercentageGiveTable : customActivityPercentageGiveTables) {
					CustomActivityMidyearTenPercentGiveDto customActivityPercentageGiveDto = new CustomActivityMidyearTenPercentGiveDto();
					BeanUtils.copyProperties(customActivityPercentageGiveTable,
							customActivityPercentageGiveDto);
					customActivityPercentageGiveDtos
							.add(customActivityPercentageGiveDto);
				}
				return ResultWithPagerDto.success(pageDto,
						customActivityPercentageGiveDtos);
			}
			// A positive count with an empty page is returned as an empty page with the pager.
			return ResultWithPagerDto.success(pageDto);
		}
		// A null or zero count returns the pager with no list.
		return ResultWithPagerDto.success(pageDto);

	}

	/**
	 * Throws info_not_found when no row has the id.
	 */
	@Override
	public CustomActivityMidyearTenPercentGiveDto searchSingle(Long id)
			throws ServiceException {
		CustomActivityMidyearTenPercentGiveTable customActivityPercentageGiveTable = customActivityPercentageGiveRepository
				.getFirstById(id);
		if (customActivityPercentageGiveTable == null) {
			throw ServiceException.exception("info_not_found");
		}

		return transform(customActivityPercentageGiveTable);

	}

	/**
	 * Copies properties with the same name and a compatible type from the table row into a new
	 * DTO; properties without a match stay unset.
	 */
	private CustomActivityMidyearTenPercentGiveDto transform(
			CustomActivityMidyearTenPercentGiveTable customActivityPercentageGiveTable) {
		CustomActivityMidyearTenPercentGiveDto customActivityPercentageGiveDto = new CustomActivityMidyearTenPercentGiveDto();
		BeanUtils.copyProperties(customActivityPercentageGiveTable,
				customActivityPercentageGiveDto);
		return customActivityPercentageGiveDto;
	}

	/**
	 * Only an active row (status 1) can be cancelled; any other status throws not_permit. The end
	 * time is set to now and status 3 is used, which is distinct from status 2 set by the
	 * scheduled expiry. The record service then cancels by this activity id.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void cancelActivity(Long id) throws ServiceException {
		CustomActivityMidyearTenPercentGiveTable customActivityPercentageGiveTable = customActivityPercentageGiveRepository
				.findFirstById(id);
		if (customActivityPercentageGiveTable == null) {
			throw ServiceException.exception("info_not_found");
		}
		if (!customActivityPercentageGiveTable.getActivityStatus().equals(
				1)) {
			throw ServiceException.exception("not_permit");
		}
		customActivityPercentageGiveTable
				.setActivityStatus(3);
		customActivityPercentageGiveTable.setActivityEndTime(new Date());
		customActivityPercentageGiveRepository
				.save(customActivityPercentageGiveTable);

		customActivityMidyearTenPercentGiveRecordService.cancelActivity(id);

	}

	/**
	 * Returns null, not an exception, when the customer has no row.
	 */
	@Override
	public CustomActivityMidyearTenPercentGiveTable getInfo(Long customId)
			throws ServiceException {
		CustomActivityMidyearTenPercentGiveTable customActivityPercentageGiveTable = customActivityPercentageGiveRepository
				.getFirstByCustomId(customId);
		if (customActivityPercentageGiveTable != null) {
			return customActivityPercentageGiveTable;
		}
		return null;

	}

	/**
	 * Ids that match no row are ignored as long as at least one matches. info_not_found is thrown
	 * only when none match or the lookup returns nothing.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void delete(CustomActivityMidyearTenPercentGiveDeleteEntity entity) throws ServiceException {
		
		List<CustomActivityMidyearTenPercentGiveTable> customActivityApplyTables = customActivityPercentageGiveRepository.findAllByIdIn(entity.getIds());
		if (customActivityApplyTables != null && customActivityApplyTables.size() > 0) {
			customActivityPercentageGiveRepository.delete(customActivityApplyTables);
			return ;
		}
		throw ServiceException.exception("info_not_found");
	}

	/**
	 * Acts only for a customer with an active row who has a give record for this login and an
	 * existing account. In any other case it returns without change.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void customWithdraw(
			CustomActivityWithdrawNoticeEntity customActivityWithdrawNoticeEntity)
			throws ServiceException {
		CustomActivityMidyearTenPercentGiveTable customActivityMidyearTenPercentGiveTable = customActivityPercentageGiveRepository
				.getFirstByCustomId(customActivityWithdrawNoticeEntity
						.getCustomId());

		if (customActivityMidyearTenPercentGiveTable == null
				|| !customActivityMidyearTenPercentGiveTable
						.getActivityStatus().equals(
								1)) {
			return;
		}

		// 赠金记录
		boolean recordFlag = customActivityMidyearTenPercentGiveRecordService
				.getByActivityIdAndLogin(
						customActivityMidyearTenPercentGiveTable.getId(),
						customActivityWithdrawNoticeEntity.getLogin());
		if (!recordFlag) {
			return;
		}

		// 校验账户
		AccountInfoView accountInfoView = accountInfoMapper
				.getAccountByLoginAndPlatform(
						customActivityWithdrawNoticeEntity.getLogin(),
						customActivityWithdrawNoticeEntity.getPlatform());
		if (accountInfoView == null) {
			return;
		}

		CustomActivityMidyearTenPercentGiveAmountAddEntity give = new CustomActivityMidyearTenPercentGiveAmountAddEntity();
		give.setActivityId(customActivityMidyearTenPercentGiveTable.getId());
		give.setCustomId(customActivityMidyearTenPercentGiveTable
				.getCustomId());
		// The credit clawed back is the withdrawn share of amount plus balance, kept to 5 places
		// rounded down, times the account credit, then set to 4 places rounded up. For example,
		// 200 / (200 + 800) = 0.20000 and 0.2 × 100 = 20.0000. If amount plus balance is zero,
		// divide throws ArithmeticException and the transaction rolls back.
		BigDecimal credit = customActivityWithdrawNoticeEntity
				.getAmount()
				.divide(customActivityWithdrawNoticeEntity.getAmount().add(
						new BigDecimal(accountInfoView.getBalance()
								.toString())), 5, RoundingMode.DOWN)
				.multiply(new BigDecimal(accountInfoView.getCredit().toString()))
				.setScale(4, RoundingMode.UP);
		// Stored as a negative credit with no balance change, so the amount service records a
		// deduction.
		give.setCredit(credit.negate());
		give.setBalance(BigDecimal.ZERO);
		give.setCurrency(accountInfoView.getCurrency());
		give.setLogin(customActivityWithdrawNoticeEntity.getLogin());
		give.setPlatform(customActivityWithdrawNoticeEntity.getPlatform());
		give.setName(customActivityMidyearTenPercentGiveTable.getName());
		give.setCId(customActivityMidyearTenPercentGiveTable.getCId());
		give.setAgentId(customActivityMidyearTenPercentGiveTable.getAgentId());
		customActivityMidyearTenPercentGiveAmountService.save(give);
	}

	/**
	 * Reads the config row by a fixed code and parses its value as JSON. A missing row, a null
	 * parse result, or a null application window, activity window or percentage each raise
	 * system_error.
	 */
	@Override
	public CustomActivityMidyearTenPercentGiveConfigEntity getActivityConfig()
			throws ServiceException {
		SysConfigTable sysConfigTable = sysConfigService
				.getByCode("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_GIVE_CONFIG_TYPE");
		if (sysConfigTable == null) {
			throw ServiceException.exception("system_error");
		}
		try {
			// 取对象
			com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveConfigEntity customActivityMidyearTenPercentGiveConfigEntity = JSON
					.parseObject(
							sysConfigTable.getValue(),
							com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.CustomActivityMidyearTenPercentGiveConfigEntity.class);
			if (customActivityMidyearTenPercentGiveConfigEntity == null
					|| customActivityMidyearTenPercentGiveConfigEntity
							.getApplicationStartTime() == null
					|| customActivityMidyearTenPercentGiveConfigEntity
							.getApplicationEndTime() == null
					|| customActivityMidyearTenPercentGiveConfigEntity
							.getActivityStartTime() == null
					|| customActivityMidyearTenPercentGiveConfigEntity
							.getActivityEndTime() == null
					|| customActivityMidyearTenPercentGiveConfigEntity
							.getGiveAmountPercentage() == null) {
				throw ServiceException.exception("system_error");
			}
			return customActivityMidyearTenPercentGiveConfigEntity;
		} catch (Exception e) {
			// This catch also catches the ServiceException thrown just above and any JSON parse
			// failure, so every failure logs the same message and is rethrown as system_error.
			String error = String
					.format("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_GIVE_CONFIG_TYPE"
							+ " value is null");
			log.error(error);
			throw ServiceException.exception("system_error");
		}

	}

	/**
	 * Runs two minutes after the previous run finishes. It expires every active row whose end time
	 * is at or before now by setting status 2, saves them in one batch, and then cancels their
	 * records with the flag set to true.
	 */
	@Scheduled(fixedDelay = 2 * 60 * 1000)
	@Transactional(rollbackFor = Exception.class)
	public void automaticActivityEnd() throws ServiceException {
		List<CustomActivityMidyearTenPercentGiveTable> customActivityMidyearTenPercentGiveTables = customActivityPercentageGiveRepository
				.findAllByActivityEndTimeLessThanEqualAndActivityStatus(
						new Date(), 1);
		List<Long> activityIds;
		if (customActivityMidyearTenPercentGiveTables != null
				&& customActivityMidyearTenPercentGiveTables.size() > 0) {
			activityIds = new ArrayList<Long>(
					customActivityMidyearTenPercentGiveTables.size());
			for (CustomActivityMidyearTenPercentGiveTable customActivityMidyearTenPercentGiveTable : customActivityMidyearTenPercentGiveTables) {
				customActivityMidyearTenPercentGiveTable
						.setActivityStatus(2);
				activityIds.add(customActivityMidyearTenPercentGiveTable
						.getId());
			}
			customActivityPercentageGiveRepository
					.save(customActivityMidyearTenPercentGiveTables);

			customActivityMidyearTenPercentGiveRecordService
					.cancelActivity(activityIds, true);
		}
	}

	/**
	 * Each queue message is a JSON withdrawal notice. A message that parses to null is logged and
	 * dropped, while malformed JSON throws out of the listener. customWithdraw is called on this
	 * instance, so it runs inside this method's transaction.
	 */
	@JmsListener(destination = "CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_GIVE_WITHDRAW")
	@Transactional(rollbackFor = Exception.class)
	public void callbackCredit(String content) throws Exception {
		log.info(String
				.format("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_GIVE_WITHDRAW,content:%s",
						content));

		CustomActivityWithdrawNoticeEntity callbackEntity = JSON.parseObject(
				content, CustomActivityWithdrawNoticeEntity.class);
		if (callbackEntity == null) {
			log.error("CUSTOM_ACTIVITY_MIDYEAR_TEN_PERCENT_GIVE_WITHDRAW,callbackEntity is null");
			return;
		}

		customWithdraw(callbackEntity);
	}

}
