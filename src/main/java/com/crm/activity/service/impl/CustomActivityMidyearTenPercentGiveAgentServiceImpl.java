/*
 * Keeps one row per agent IB number: adding copies the request onto a new row and fills the
 * agent's name and id from the user record with that IB number. Paging, single lookup, bulk delete
 * and a yes/no check by agent id then read or remove those rows. Writes and id lookups go through
 * the repository. The paged count and list and the agent check go through the mapper, which takes
 * the search entity or id as its parameter.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomActivityMidyearTenPercentGiveAgentMapper;
import com.crm.activity.dao.repository.CustomActivityMidyearTenPercentGiveAgentRepository;
import com.crm.activity.dao.repository.UserInfoRepository;
import com.crm.activity.service.CustomActivityMidyearTenPercentGiveAgentService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.midyear.ten.percent.give.agent.CustomActivityMidyearTenPercentGiveAgentDto;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.agent.CustomActivityMidyearTenPercentGiveAgentAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.agent.CustomActivityMidyearTenPercentGiveAgentDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.agent.CustomActivityMidyearTenPercentGiveAgentSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityMidyearTenPercentGiveAgentTable;
import com.crm.rely.backend.core.pojo.table.UserInfoTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 中期10%活动符合条件嘚用户
 */
@Service
public class CustomActivityMidyearTenPercentGiveAgentServiceImpl implements CustomActivityMidyearTenPercentGiveAgentService {
    private static final Logger log = Logger.getLogger(CustomActivityMidyearTenPercentGiveAgentServiceImpl.class);

    /**
     * Serves the per-IB-number duplicate check, the id lookups, saving and deleting; the mapper
     * below serves the count, the page query and the agent check.
     */
    @Autowired
    private CustomActivityMidyearTenPercentGiveAgentRepository customActivityMidyearTenPercentGiveAgentRepository;
    @Autowired
    private CustomActivityMidyearTenPercentGiveAgentMapper customActivityMidyearTenPercentGiveAgentMapper;
    @Autowired
    private UserInfoRepository userInfoRepository;

    /**
     * Adding is idempotent per agent IB number: if a row already exists, the call returns without
     * writing or raising anything, so a repeated request does nothing. Otherwise the IB number
     * must belong to a known user, else info_not_found is thrown and nothing is saved.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(CustomActivityMidyearTenPercentGiveAgentAddEntity entity) throws ServiceException {
        CustomActivityMidyearTenPercentGiveAgentTable table = customActivityMidyearTenPercentGiveAgentRepository.getFirstByAgentIbNo(entity.getAgentIbNo());
        if (table != null) {
            return;
        }
        UserInfoTable userInfoTable = userInfoRepository.getFirstByIbNo(entity.getAgentIbNo());
        if (userInfoTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        table = new CustomActivityMidyearTenPercentGiveAgentTable();
        // Properties are copied by matching names first, then the agent name and id are set from
        // the user record, so these two always come from the user table even if the request
        // carried values for them.
        BeanUtils.copyProperties(entity, table);
        table.setAgentName(userInfoTable.getName());
        table.setAgentId(userInfoTable.getId());
        customActivityMidyearTenPercentGiveAgentRepository.save(table);
    }

    /**
     * The count runs before the fetch so the pager can be built from the search entity and the
     * total. A null or zero count skips the page query and returns an empty result that still
     * carries the pager.
     */
    @Override
    public ResultWithPagerDto<CustomActivityMidyearTenPercentGiveAgentDto> pageList(CustomActivityMidyearTenPercentGiveAgentSearchEntity entity) throws ServiceException {
        Integer count = customActivityMidyearTenPercentGiveAgentMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            List<CustomActivityMidyearTenPercentGiveAgentTable> tables = customActivityMidyearTenPercentGiveAgentMapper.pageList(entity);
            if (tables != null && tables.size() > 0) {
                // Each row becomes a DTO by a name-matched property copy, in the order the mapper
                // returned them.
                List<CustomActivityMidyearTenPercentGiveAgentDto> customActivityPercentageGiveDtos = new ArrayList<>(tables.size());
                CustomActivityMidyearTenPercentGiveAgentDto dto;
                for (CustomActivityMidyearTenPercentGiveAgentTable table : tables) {
                    dto = new CustomActivityMidyearTenPercentGiveAgentDto();
                    BeanUtils.copyProperties(table, dto);
                    customActivityPercentageGiveDtos.add(dto);
                }
                return ResultWithPagerDto.success(pageDto, customActivityPercentageGiveDtos);
            } else {
                // A positive count with an empty page is returned as an empty page with the pager.
                return ResultWithPagerDto.success(pageDto);
            }
        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }

    /**
     * Removes the rows whose ids are in the list, in the same transaction as the lookup. Ids that
     * match no row are ignored as long as at least one matches: ids 3, 4 and 99 with only 3 and 4
     * present deletes two rows. If none match, info_not_found is thrown.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(CustomActivityMidyearTenPercentGiveAgentDeleteEntity entity) throws ServiceException {
        List<CustomActivityMidyearTenPercentGiveAgentTable> tables = customActivityMidyearTenPercentGiveAgentRepository.findAllByIdIn(entity.getIds());
        if (tables != null && tables.size() > 0) {
            customActivityMidyearTenPercentGiveAgentRepository.delete(tables);
        } else {
            throw ServiceException.exception("info_not_found");
        }
    }

    /**
     * Returns one row as a DTO, or throws info_not_found when the id matches nothing.
     */
    @Override
    public CustomActivityMidyearTenPercentGiveAgentDto searchSingle(Long id) throws ServiceException {
        CustomActivityMidyearTenPercentGiveAgentTable table = customActivityMidyearTenPercentGiveAgentRepository.getFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(table);
    }

    /**
     * Reduces the mapper's count to a boolean: true only for a positive count, false for zero or
     * null.
     */
    @Override
    public boolean verifyStamp(Long agentId) throws ServiceException {
        Integer count = customActivityMidyearTenPercentGiveAgentMapper.verifyStamp(agentId);
        if (count != null && count > 0) {
            return true;
        }
        return false;
    }

    /**
     * Builds a DTO by copying the properties whose names match from the row.
     */
    private CustomActivityMidyearTenPercentGiveAgentDto transform(CustomActivityMidyearTenPercentGiveAgentTable table) {
        CustomActivityMidyearTenPercentGiveAgentDto dto = new CustomActivityMidyearTenPercentGiveAgentDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }
}
