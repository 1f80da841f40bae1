/*
 * Stores and serves exceptional manager reason records. Single lookups, the full list, saves and
 * deletes go through the repository, while paged search uses the mapper: it counts the matching
 * rows, then fetches one page. Stored table rows become DTOs by copying same-named properties with
 * Spring's BeanUtils. Add, update and delete each run in a transaction that rolls back on any
 * exception.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomActivityExceptionalManagerReasonMapper;
import com.crm.activity.dao.repository.CustomActivityExceptionalManagerReasonRepository;
import com.crm.activity.service.CustomActivityExceptionalManagerReasonService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.exceptional.manager.reason.CustomActivityExceptionalManagerReasonDto;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.reason.CustomActivityExceptionalManagerReasonAddEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.reason.CustomActivityExceptionalManagerReasonDeleteEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.reason.CustomActivityExceptionalManagerReasonSearchListEntity;
import com.crm.rely.backend.core.entity.custom.exceptional.manager.reason.CustomActivityExceptionalManagerReasonUpdateEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityExceptionalManagerReasonTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomActivityExceptionalManagerReasonServiceImpl implements CustomActivityExceptionalManagerReasonService {
	/**
	 * The repository handles id lookups, the full list, saves and deletes; the mapper below
	 * handles only the paged count and page queries.
	 */
	@Autowired
	private CustomActivityExceptionalManagerReasonRepository repository;

	@Autowired
	private CustomActivityExceptionalManagerReasonMapper mapper;

	@Override
	public CustomActivityExceptionalManagerReasonTable getById(Long id) throws ServiceException {
		// A missing row becomes a ServiceException carrying a message key, so callers of getById
		// never receive null.
		CustomActivityExceptionalManagerReasonTable table = repository.getFirstById(id);
		if (table == null)
			throw new ServiceException("activity_not_exist_error");
		return table;
	}

	@Override
	public BaseResultDto<CustomActivityExceptionalManagerReasonDto> searchSingle(Long id) throws ServiceException {
		CustomActivityExceptionalManagerReasonTable table = getById(id);
		if(table == null)
			throw new ServiceException("system_error");
		// Copies the same-named properties into a fresh DTO; nested objects are shared by
		// reference, not duplicated.
		CustomActivityExceptionalManagerReasonDto dto = convert(table);
		return BaseResultDto.success(dto);
	}

	@Override
	public ResultWithPagerDto<CustomActivityExceptionalManagerReasonDto> pageSearchList(
			CustomActivityExceptionalManagerReasonSearchListEntity entity) throws ServiceException {
		// The count runs first with the same search entity. PageDto.format builds the page
		// metadata from the entity and this count, even when the count is null or zero.
		Integer count = mapper.countList(entity);
		PageDto pageDto = PageDto.format(entity,count);

		// A null or zero count skips the page query and returns the metadata with no rows.
		if(count != null && count > 0){
			List<CustomActivityExceptionalManagerReasonTable> tables = mapper.pageList(entity);
			// A positive count followed by an empty page query returns the empty page.
			if(tables != null && tables.size() > 0){
				List<CustomActivityExceptionalManagerReasonDto> dtos = convert(tables);
				return ResultWithPagerDto.success(pageDto,dtos);
			}else{
				return ResultWithPagerDto.success(pageDto);
			}
		}else{
			return ResultWithPagerDto.success(pageDto);
		}
	}

	@Override
	public List<CustomActivityExceptionalManagerReasonDto> allReason() {
		// Loads every row that has an id and converts each one, keeping the repository's order.
		List<CustomActivityExceptionalManagerReasonTable> tables = repository.getAllByIdNotNull();
		return convert(tables);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void add(CustomActivityExceptionalManagerReasonAddEntity entity) throws ServiceException {
		CustomActivityExceptionalManagerReasonTable table = new CustomActivityExceptionalManagerReasonTable();
		// Only properties whose names match the add entity are filled; the others keep the table
		// object's defaults.
		BeanUtils.copyProperties(entity,table);
		repository.save(table);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void update(CustomActivityExceptionalManagerReasonUpdateEntity entity) throws ServiceException {
		// The existing row is loaded first, so properties the update entity lacks keep their
		// stored values. BeanUtils.copyProperties copies null values too, so a null field in the
		// request clears that column.
		CustomActivityExceptionalManagerReasonTable table = repository.findFirstById(entity.getId());
		if(table == null)
			throw ServiceException.exception("info_not_found");
		BeanUtils.copyProperties(entity,table);
		repository.save(table);
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public void delete(CustomActivityExceptionalManagerReasonDeleteEntity entity) throws ServiceException {
		// Every row whose id is in the list is fetched and removed in one delete call inside the
		// transaction. Ids with no row are simply absent from the result and cause no error.
		List<CustomActivityExceptionalManagerReasonTable> byIdIn = repository.findAllByIdIn(entity.getIds());
		if(byIdIn == null)
			throw ServiceException.exception("info_not_found");
		repository.delete(byIdIn);
	}

	private List<CustomActivityExceptionalManagerReasonDto> convert(List<CustomActivityExceptionalManagerReasonTable> tables){
		// Presized to the input size; the output keeps the input order.
		List<CustomActivityExceptionalManagerReasonDto> dtos = new ArrayList<>(tables.size());
		for (CustomActivityExceptionalManagerReasonTable table : tables){
			CustomActivityExceptionalManagerReasonDto dto = convert(table);
			dtos.add(dto);
		}
		return dtos;
	}

	private CustomActivityExceptionalManagerReasonDto convert(CustomActivityExceptionalManagerReasonTable table){
		CustomActivityExceptionalManagerReasonDto dto = new CustomActivityExceptionalManagerReasonDto();
		BeanUtils.copyProperties(table,dto);
		return dto;
	}
}
