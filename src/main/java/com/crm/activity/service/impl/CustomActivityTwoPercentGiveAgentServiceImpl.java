/*
 * Keeps the list of agents enrolled in a two-percent promotion, one row per agent IB number. save
 * resolves the agent's name and id from user info before storing the row. pageList, searchSingle
 * and delete read or remove rows through the repository and mapper. verifyStamp answers whether an
 * agent and IB id pair passes the mapper's count query.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomActivityTwoPercentGiveAgentMapper;
import com.crm.activity.dao.repository.CustomActivityTwoPercentGiveAgentRepository;
import com.crm.activity.dao.repository.UserInfoRepository;
import com.crm.activity.service.CustomActivityTwoPercentGiveAgentService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.two.percent.give.agent.CustomActivityTwoPercentGiveAgentDto;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.agent.CustomActivityTwoPercentGiveAgentAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.agent.CustomActivityTwoPercentGiveAgentDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.two.percent.give.agent.CustomActivityTwoPercentGiveAgentSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityTwoPercentGiveAgentTable;
import com.crm.rely.backend.core.pojo.table.UserInfoTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomActivityTwoPercentGiveAgentServiceImpl implements CustomActivityTwoPercentGiveAgentService {

	final static private Logger log = Logger.getLogger(CustomActivityTwoPercentGiveAgentServiceImpl.class);

	@Autowired
	private CustomActivityTwoPercentGiveAgentRepository customActivityTwoPercentGiveAgentRepository;

	@Autowired
	private CustomActivityTwoPercentGiveAgentMapper customActivityTwoPercentGiveAgentMapper;

	@Autowired
	private UserInfoRepository userInfoRepository;

	/**
	 * Re-adding an IB number that already has a row is a silent no-op, so repeated calls are
	 * harmless. An IB number with no user record throws info_not_found and nothing is saved.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void save(CustomActivityTwoPercentGiveAgentAddEntity customActivityTwoPercentGiveAgentAddEntity)
			throws ServiceException {
		// 该代理已存在则不再添加
		CustomActivityTwoPercentGiveAgentTable customActivityTwoPercentGiveAgentTable = customActivityTwoPercentGiveAgentRepository
				.getFirstByAgentIbNo(customActivityTwoPercentGiveAgentAddEntity.getAgentIbNo());
		if (customActivityTwoPercentGiveAgentTable != null) {
			return;
		}

		UserInfoTable userInfoTable = userInfoRepository.getFirstByIbNo(customActivityTwoPercentGiveAgentAddEntity.getAgentIbNo());
		if (userInfoTable == null) {
			throw ServiceException.exception("info_not_found");
		}

		customActivityTwoPercentGiveAgentTable = new CustomActivityTwoPercentGiveAgentTable();
		// Properties are copied before the two setters so that the name and id from user info
		// override any same-named values in the request.
		BeanUtils.copyProperties(customActivityTwoPercentGiveAgentAddEntity, customActivityTwoPercentGiveAgentTable);
		customActivityTwoPercentGiveAgentTable.setAgentName(userInfoTable.getName());
		customActivityTwoPercentGiveAgentTable.setAgentId(userInfoTable.getId());

		customActivityTwoPercentGiveAgentRepository.save(customActivityTwoPercentGiveAgentTable);

	}

	/**
	 * A null or zero count returns an empty page. A positive count with an empty page returns an
	 * empty page too.
	 */
	@Override
	public ResultWithPagerDto<CustomActivityTwoPercentGiveAgentDto> pageList(
			CustomActivityTwoPercentGiveAgentSearchEntity customActivityTwoPercentGiveAgentSearchEntity)
			throws ServiceException {
		// The count runs first so the pager reflects the total even though only one page of rows
		// is loaded.
		Integer count = customActivityTwoPercentGiveAgentMapper.countList(customActivityTwoPercentGiveAgentSearchEntity);
		PageDto pageDto = PageDto.format(customActivityTwoPercentGiveAgentSearchEntity, count);
		if (count != null && count > 0) {
			List<CustomActivityTwoPercentGiveAgentTable> customActivityTwoPercentGiveAgentTables = customActivityTwoPercentGiveAgentMapper
					.pageList(customActivityTwoPercentGiveAgentSearchEntity);
			if (customActivityTwoPercentGiveAgentTables != null && customActivityTwoPercentGiveAgentTables.size() > 0) {

				List<CustomActivityTwoPercentGiveAgentDto> customActivityPercentageGiveDtos = new ArrayList<CustomActivityTwoPercentGiveAgentDto>(
						customActivityTwoPercentGiveAgentTables.size());
				for (CustomActivityTwoPercentGiveAgentTable customActivityTwoPercentGiveAgentTable : customActivityTwoPercentGiveAgentTables) {
					CustomActivityTwoPercentGiveAgentDto customActivityTwoPercentGiveAgentDto = new CustomActivityTwoPercentGiveAgentDto();
					BeanUtils.copyProperties(customActivityTwoPercentGiveAgentTable, customActivityTwoPercentGiveAgentDto);
					customActivityPercentageGiveDtos.add(customActivityTwoPercentGiveAgentDto);
				}
				return ResultWithPagerDto.success(pageDto, customActivityPercentageGiveDtos);
			}
			return ResultWithPagerDto.success(pageDto);
		}
		return ResultWithPagerDto.success(pageDto);
	}

	/**
	 * Rows are deleted only for ids that exist; unknown ids are skipped. info_not_found is thrown
	 * only when no id matches.
	 */
	@Override
	@Transactional(rollbackFor = Exception.class)
	public void delete(CustomActivityTwoPercentGiveAgentDeleteEntity customActivityTwoPercentGiveAgentDeleteEntity) throws ServiceException {

		List<CustomActivityTwoPercentGiveAgentTable> customActivityTwoPercentGiveAgentTables = customActivityTwoPercentGiveAgentRepository
				.findAllByIdIn(customActivityTwoPercentGiveAgentDeleteEntity.getIds());

		if (customActivityTwoPercentGiveAgentTables != null && customActivityTwoPercentGiveAgentTables.size() > 0) {
			customActivityTwoPercentGiveAgentRepository.delete(customActivityTwoPercentGiveAgentTables);
			return;
		}
		throw ServiceException.exception("info_not_found");
	}

	/**
	 * Throws info_not_found when no row has the id.
	 */
	@Override
	public CustomActivityTwoPercentGiveAgentDto searchSingle(Long id) throws ServiceException {
		CustomActivityTwoPercentGiveAgentTable customActivityTwoPercentGiveAgentTable = customActivityTwoPercentGiveAgentRepository.getFirstById(id);
		if (customActivityTwoPercentGiveAgentTable == null) {
			throw ServiceException.exception("info_not_found");
		}

		return transform(customActivityTwoPercentGiveAgentTable);
	}

	/**
	 * Copies properties with the same name and a compatible type into a new DTO; unmatched
	 * properties stay unset.
	 */
	private CustomActivityTwoPercentGiveAgentDto transform(CustomActivityTwoPercentGiveAgentTable customActivityTwoPercentGiveAgentTable) {
		CustomActivityTwoPercentGiveAgentDto customActivityTwoPercentGiveAgentDto = new CustomActivityTwoPercentGiveAgentDto();
		BeanUtils.copyProperties(customActivityTwoPercentGiveAgentTable, customActivityTwoPercentGiveAgentDto);
		return customActivityTwoPercentGiveAgentDto;
	}

	/**
	 * Returns true only when the mapper's verifyStamp query returns a positive count for the agent
	 * and IB id pair. A null or zero count returns false.
	 */
	@Override
	public boolean verifyStamp(Long agentId, Long ibId) throws ServiceException {
		Integer count = customActivityTwoPercentGiveAgentMapper.verifyStamp(agentId, ibId);

		if (count != null && count > 0) {
			return true;
		}
		return false;
	}

}
