/*
 * Keeps one percentage-give row per customer and moves it through a status lifecycle. Deposits add
 * into amount while status is null; apply sets the apply status, and approve sets the status
 * chosen by the manager. When that status is the passed status, approve calls the finance service
 * to credit the give as balance. The give amount is recomputed on every deposit from the
 * sys_config share and rounded down to cents. Writes run in transactions that roll back on any
 * exception. Listing, single lookup and deletion work on the rows as they are stored.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomActivityPercentageGiveMapper;
import com.crm.activity.dao.repository.CustomActivityPercentageGiveRepository;
import com.crm.activity.service.CustomActivityPercentageGiveService;
import com.crm.activity.service.FinanceDepositGiveFeignService;
import com.crm.activity.service.SysConfigService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.percentage.give.CustomActivityPercentageGiveDto;
import com.crm.rely.backend.core.dto.custom.activity.percentage.give.CustomActivityPercentageGiveInfoDto;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveApplyEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveInfoEntity;
import com.crm.rely.backend.core.entity.custom.activity.percentage.give.CustomActivityPercentageGiveSearchEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityPercentageGiveTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityPercentageGiveView;
import com.crm.rely.backend.exception.ServiceException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The percentage give: each deposit earns the configured share of itself, which the customer asks
 * to have paid and a manager approves as balance through finance.
 */
@Service
public class CustomActivityPercentageGiveServiceImpl implements CustomActivityPercentageGiveService {

    /**
     * The sys_config code whose value is the share of a deposit that is given, such as 0.1.
     */
    private static final String PERCENTAGE_CODE = "CUSTOM_ACTIVITY_PERCENTAGE_GIVE";

    @Autowired
    private CustomActivityPercentageGiveRepository repository;

    @Autowired
    private CustomActivityPercentageGiveMapper mapper;

    @Autowired
    private SysConfigService sysConfigService;

    @Autowired
    private FinanceDepositGiveFeignService financeDepositGiveFeignService;

    /**
     * The first deposit opens the customer's row; later ones add to it until the customer applies.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(CustomActivityPercentageGiveAddEntity entity) throws ServiceException {
        // The share is read again on every save, so a config change applies to the whole
        // accumulated amount of any row that is still open. A value that is not a number makes the
        // BigDecimal constructor throw NumberFormatException.
        BigDecimal percentage = new BigDecimal(sysConfigService.getByCode(PERCENTAGE_CODE).getValue());
        // A new row starts from zero, so the addition below also covers the first deposit.
        CustomActivityPercentageGiveTable table = repository.findFirstByCustomId(entity.getCustomId());
        if (table == null) {
            table = new CustomActivityPercentageGiveTable();
            BeanUtils.copyProperties(entity, table);
            table.setAmount(BigDecimal.ZERO);
            table.setAddTime(new Date());
        } else if (table.getStatus() != null) {
            return;
        }
        table.setAmount(table.getAmount().add(entity.getAmount()));
        // Example: deposits of 100 and 55.55 accumulate to 155.55. With a share of 0.1 that is
        // 15.555, which rounds down to 15.55.
        table.setGiveAmount(table.getAmount().multiply(percentage).setScale(2, RoundingMode.DOWN));
        repository.save(table);
    }

    @Override
    public CustomActivityPercentageGiveInfoDto getInfo(CustomActivityPercentageGiveInfoEntity entity) throws ServiceException {
        return getInfo(entity.getCustomId());
    }

    @Override
    public CustomActivityPercentageGiveInfoDto getInfo(Long customId) throws ServiceException {
        CustomActivityPercentageGiveTable table = repository.getFirstByCustomId(customId);
        if (table == null) {
            return null;
        }
        CustomActivityPercentageGiveInfoDto dto = new CustomActivityPercentageGiveInfoDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void apply(CustomActivityPercentageGiveApplyEntity entity) throws ServiceException {
        CustomActivityPercentageGiveTable table = repository.findFirstByCustomId(entity.getCustomId());
        // Applying is allowed only for an existing row that has no status yet, so a second apply
        // is refused with not_permit.
        if (table == null || table.getStatus() != null) {
            throw ServiceException.exception("not_permit");
        }
        table.setStatus(Constants.APPLY_STATUS);
        table.setApplyTime(new Date());
        repository.save(table);
    }

    /**
     * A pass pays the give to the customer's login as balance.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(CustomActivityPercentageGiveApproveEntity entity) throws ServiceException {
        CustomActivityPercentageGiveTable table = repository.findFirstById(entity.getId());
        // The row is found by its own id, not by the customer id. Only rows in the apply status
        // can be decided.
        if (table == null || !Constants.APPLY_STATUS.equals(table.getStatus())) {
            throw ServiceException.exception("not_permit");
        }
        // The status is stored as the request gives it. A value other than the passed status
        // records the decision and pays nothing.
        table.setStatus(entity.getStatus());
        table.setApproveTime(new Date());
        repository.save(table);
        if (Constants.PASSED_STATUS.equals(entity.getStatus())) {
            FinanceDepositGiveAddEntity giveEntity = new FinanceDepositGiveAddEntity();
            giveEntity.setCustomId(table.getCustomId());
            giveEntity.setLogin(table.getLogin());
            giveEntity.setType(Constants.MANAGER_BALANCE);
            giveEntity.setAmount(table.getGiveAmount());
            giveEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
            giveEntity.setCurrency("USD");
            // Example: login 8001 with a give of 15.55 produces "(8001) percentage give,
            // balance:15.55".
            giveEntity.setGiveContent(String.format("(%d) percentage give, balance:%.2f", table.getLogin(), table.getGiveAmount().doubleValue()));
            BaseResultDto resultDto = financeDepositGiveFeignService.add(giveEntity);
            // No reply, or any code other than 200, throws system_error. The rollback then reverts
            // the status saved above, so the row stays in the apply status.
            if (resultDto == null || resultDto.getCode() != 200) {
                throw ServiceException.exception("system_error");
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(CustomActivityPercentageGiveDeleteEntity entity) throws ServiceException {
        // An id list that matches no row is an error. Otherwise only the rows found are deleted,
        // and ids without a row are passed over.
        List<CustomActivityPercentageGiveTable> tables = repository.findAllByIdIn(entity.getIds());
        if (tables == null || tables.isEmpty()) {
            throw ServiceException.exception("info_not_found");
        }
        repository.delete(tables);
    }

    @Override
    public ResultWithPagerDto<CustomActivityPercentageGiveDto> pageList(CustomActivityPercentageGiveSearchEntity entity) throws ServiceException {
        Integer count = mapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        // When the count is null or zero, the page query is skipped and an empty page built from
        // the pager is returned.
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<CustomActivityPercentageGiveView> views = mapper.pageList(entity);
        List<CustomActivityPercentageGiveDto> dtos = new ArrayList<>(views.size());
        for (CustomActivityPercentageGiveView view : views) {
            CustomActivityPercentageGiveDto dto = new CustomActivityPercentageGiveDto();
            BeanUtils.copyProperties(view, dto);
            dtos.add(dto);
        }
        return ResultWithPagerDto.success(pageDto, dtos);
    }

    @Override
    public CustomActivityPercentageGiveDto searchSingle(Long id) throws ServiceException {
        // This throws info_not_found for a missing row, whereas getInfo returns null in that case.
        CustomActivityPercentageGiveTable table = repository.getFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        CustomActivityPercentageGiveDto dto = new CustomActivityPercentageGiveDto();
        BeanUtils.copyProperties(table, dto);
        return dto;
    }
}
