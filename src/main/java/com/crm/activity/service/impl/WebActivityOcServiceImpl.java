/*
 * Keeps activity rows that are allocated to agents, paged under a country filter looked up from
 * the user's email, and confirmed by a register callback. Inserts write the entities through the
 * upload mapper under one fresh UUID and then call uploadToInsert with that same UUID. Allocation,
 * whether by a manager's update or by clickAllocationRosterByCountrys, stamps a time, raises the
 * row's number and gives it a new serial. registerValid later finds the row by that serial and
 * sets status 2. Follow-up notes are saved and listed per row, and a scheduled job runs two mapper
 * updates every day.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebActivityOcFollowMapper;
import com.crm.activity.dao.mapper.WebActivityOcMapper;
import com.crm.activity.dao.mapper.WebActivityOcUploadMapper;
import com.crm.activity.dao.repository.UserInfoRepository;
import com.crm.activity.dao.repository.WebActivityCountryRepository;
import com.crm.activity.dao.repository.WebActivityOcFollowRepository;
import com.crm.activity.dao.repository.WebActivityOcRepository;
import com.crm.activity.service.CustomInfoService;
import com.crm.activity.service.WebActivityOcService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.oc.WebActivityOcFollowDto;
import com.crm.rely.backend.core.dto.web.activity.oc.WebActivityOcSearchDto;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAddEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcClickByCountrysEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcFollowAddEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcRegisterCallbackEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcUpdateEntity;
import com.crm.rely.backend.core.pojo.table.UserInfoTable;
import com.crm.rely.backend.core.pojo.table.WebActivityCountryTable;
import com.crm.rely.backend.core.pojo.table.WebActivityOcFollowTable;
import com.crm.rely.backend.core.pojo.table.WebActivityOcTable;
import com.crm.rely.backend.core.pojo.view.WebActivityOcView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.UUIDUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WebActivityOcServiceImpl implements WebActivityOcService {

    @Autowired
    private WebActivityOcRepository repository;

    @Autowired
    private WebActivityOcMapper webActivityMapper;

    @Autowired
    private CustomInfoService customInfoService;

    @Autowired
    private WebActivityOcUploadMapper webActivityOcUploadMapper;

    @Autowired
    private WebActivityCountryRepository countryRepository;

    @Autowired
    private WebActivityOcFollowRepository webActivityOcFollowRepository;

    @Autowired
    private WebActivityOcFollowMapper webActivityOcFollowMapper;

    @Autowired
    private UserInfoRepository userInfoRepository;


    /**
     * Spring's six-field cron (second, minute, hour, ...) fires this at 01:00 every day. It calls
     * updatePayValid and then updateRecovery.
     */
    @Scheduled(cron = "0 0 1 * * ? ")
    public void automaticPayAndRecovery() throws Exception {
        this.webActivityMapper.updatePayValid();
        this.webActivityMapper.updateRecovery();
    }


    @Override
    public BaseResultDto<WebActivityOcSearchDto> searchSingle(Long id) throws ServiceException {
        // Unlike the give service, a missing id is reported as "system_error".
        WebActivityOcTable table = this.repository.getFirstById(id);
        if (table == null) {
            throw new ServiceException("system_error");
        }
        WebActivityOcSearchDto customActivityApplySearchDto = this.transform(table);
        return BaseResultDto.success(customActivityApplySearchDto);
    }

    @Override
    public ResultWithPagerDto<WebActivityOcSearchDto> pageSearchList(WebActivityOcSearchEntity entity) throws ServiceException {
        // A country entry stored for the user's email replaces any countries in the request with
        // its comma-split list, for example "A,B" becomes [A, B]. Without an entry, the request's
        // own countries stay in use.
        WebActivityCountryTable countryTable = this.countryRepository.findByEmail(entity.getUserEmail());
        if (null != countryTable) {
            entity.setCountrys(Arrays.asList(countryTable.getCountry().split(",")));
        }
        Integer count = this.webActivityMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<WebActivityOcView> views = this.webActivityMapper.pageList(entity);
        if (views == null || views.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<WebActivityOcSearchDto> dtos = new ArrayList<>(views.size());
        for (WebActivityOcView view : views) {
            WebActivityOcSearchDto dto = this.transform(view);
            dtos.add(dto);
        }
        return ResultWithPagerDto.success(pageDto, dtos);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebActivityOcAddEntity entity) throws ServiceException {
        // The UUID is the only link between the two mapper calls, so uploadToInsert acts on the
        // rows written under this serial. Both calls share one transaction.
        String insertSerial = UUIDUtil.getUUID();
        this.webActivityOcUploadMapper.insert(insertSerial, entity);
        this.webActivityMapper.uploadToInsert(insertSerial);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void adds(List<WebActivityOcAddEntity> entities) throws ServiceException {
        String insertSerial = UUIDUtil.getUUID();
        this.webActivityOcUploadMapper.inserts(insertSerial, entities);
        this.webActivityMapper.uploadToInsert(insertSerial);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebActivityOcUpdateEntity entity) throws ServiceException {
        List<WebActivityOcTable> tables = this.repository.findAllByIdIn(entity.getIds());
        if (tables == null) {
            return;
        }
        // When the status is not 1, the allocation agent is cleared before copying, so the rows
        // lose their agent.
        if (!entity.getStatus().equals(1)) {
            entity.setAllocationAgentId(null);
        }
        Date allocationTime = new Date();
        for (WebActivityOcTable table : tables) {
            table.setAllocationTime(allocationTime);
            // This check must run before copyProperties, because it compares against the row's
            // previous agent. For example, a row held by agent 5 reassigned to agent 7 goes from
            // number 2 to 3 and gets a new serial, while reassigning it to agent 5 changes
            // neither.
            if (entity.getStatus().equals(1) && entity.getAllocationAgentId() != null && !entity.getAllocationAgentId().equals(table.getAllocationAgentId())) {
                if (table.getNumber() == null) {
                    table.setNumber(0);
                }
                table.setNumber(table.getNumber() + 1);
                table.setSerial(UUIDUtil.getUUID());
            }
            BeanUtils.copyProperties(entity, table);
            // After the copy the row carries the request's status, so any status other than 1
            // drops the time stamped above.
            if (!table.getStatus().equals(1)) {
                table.setAllocationTime(null);
            }
        }
        this.repository.save(tables);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebActivityOcDeleteEntity entity) throws ServiceException {
        List<WebActivityOcTable> tables = this.repository.findAllByIdIn(entity.getIds());
        if (tables == null) {
            throw ServiceException.exception("info_not_found");
        }
        this.repository.delete(tables);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void registerValid(WebActivityOcRegisterCallbackEntity callbackEntity) {
        // Only a row with a non-null serial equal to the callback's can match. An unknown serial,
        // or one replaced by a later allocation, is ignored silently.
        WebActivityOcTable table = this.repository.findFirstBySerialIsNotNullAndSerial(callbackEntity.getSerial());
        if (table == null) {
            return;
        }
        table.setStatus(2);
        table.setRegisterValid(1);
        table.setCId(callbackEntity.getCId());
        this.repository.save(table);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void followAdd(WebActivityOcFollowAddEntity entity) throws ServiceException {
        WebActivityOcFollowTable table = new WebActivityOcFollowTable();
        BeanUtils.copyProperties(entity, table);
        // The submission date is set on the server here, after the copy from the request.
        table.setSubmissionDate(new Date());
        this.webActivityOcFollowRepository.save(table);
    }

    @Override
    public List<WebActivityOcFollowDto> followList(Long activityOcId) throws ServiceException {
        // Each stored note becomes a DTO by copying matching properties, in the order the mapper
        // returns them.
        List<WebActivityOcFollowTable> list = this.webActivityOcFollowMapper.followList(activityOcId);
        List<WebActivityOcFollowDto> dots = new ArrayList<>();
        for (WebActivityOcFollowTable table : list) {
            WebActivityOcFollowDto dto = new WebActivityOcFollowDto();
            BeanUtils.copyProperties(table, dto);
            dots.add(dto);
        }
        return dots;
    }

    public WebActivityOcSearchDto transform(WebActivityOcTable table) {
        WebActivityOcSearchDto dto = new WebActivityOcSearchDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void clickAllocationRosterByCountrys(WebActivityOcClickByCountrysEntity entity) {
        // Returns with no change when the ibNo has no user or the rule number is null or not
        // positive.
        UserInfoTable agent = this.userInfoRepository.getFirstByIbNo(entity.getIbNo());
        if (agent == null || entity.getRuleNumber() == null || entity.getRuleNumber() <= 0) {
            return;
        }
        // The oldest unallocated leads of the countries, allocated as a manager's allocation does.
        List<WebActivityOcTable> tables = this.repository.getAllByStatusAndCountryInOrderByIdAsc(0, entity.getCountrys(), PageRequest.of(0, entity.getRuleNumber()));
        Date allocationTime = new Date();
        for (WebActivityOcTable table : tables) {
            table.setStatus(1);
            table.setAllocationAgentId(agent.getId());
            table.setAllocationTime(allocationTime);
            // A missing number counts as 0, so the first allocation gives 1. The new serial is
            // what a later registerValid callback must carry.
            table.setNumber(table.getNumber() == null ? 1 : table.getNumber() + 1);
            table.setSerial(UUIDUtil.getUUID());
        }
        this.repository.save(tables);
    }
}
