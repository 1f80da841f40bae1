/*
 * Records grants of raffle chances per customer, and spends, expires and lists them. save adds one
 * grant, capping pay-deposit grants against a configured limit summed over existing rows with the
 * same customer, source and source date; saveBatchAim inserts only task-let grants and applies no
 * cap. Spending goes through updateRaffleReduceOne or updateRaffleReduceNumber, which draw on rows
 * whose residue is above zero and whose expire time is still ahead. A scheduled job moves the
 * residue of rows past their expire time into the expired count and reports the negative amounts
 * to the raffle service's updateNumber; the other methods read rows or map them to DTOs.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomActivityDepositRaffleNumberRecordMapper;
import com.crm.activity.dao.repository.CustomActivityDepositRaffleNumberRecordRepository;
import com.crm.activity.service.CustomActivityDepositRaffleNumberRecordService;
import com.crm.activity.service.CustomActivityDepositRaffleService;
import com.crm.rely.backend.core.constant.CustomActivityDepositRaffleSourceEnum;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.CustomActivityDepositRaffleNumberRecordDto;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleUpdateNumberEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.number.CustomActivityDepositRaffleNumberRecordAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.number.CustomActivityDepositRaffleNumberRecordSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleNumberRecordTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityDepositRaffleNumberRecordView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomActivityDepositRaffleNumberRecordServiceImpl implements CustomActivityDepositRaffleNumberRecordService {
    private static final Logger log = Logger.getLogger(CustomActivityDepositRaffleNumberRecordServiceImpl.class);
    @Autowired
    private CustomActivityDepositRaffleNumberRecordRepository repository;
    @Autowired
    private CustomActivityDepositRaffleNumberRecordMapper mapper;
    /**
     * Supplies the activity config when save receives none, and receives the per-customer negative
     * amounts from the expiry job.
     */
    @Autowired
    private CustomActivityDepositRaffleService customActivityDepositRaffleService;

    /**
     * 保存
     *
     * @param entity
     * @param customActivityDepositRaffleConfigEntity
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public CustomActivityDepositRaffleNumberRecordTable save(CustomActivityDepositRaffleNumberRecordAddEntity entity, CustomActivityDepositRaffleConfigEntity customActivityDepositRaffleConfigEntity) throws ServiceException {
        //活动配置
        if (customActivityDepositRaffleConfigEntity == null) {
            // Only a null argument triggers this lookup, so callers that already hold the config
            // can pass it in and skip the call.
            customActivityDepositRaffleConfigEntity = customActivityDepositRaffleService.getActivityConfig();
        }
        //check 当前是否有资格
        int limitNumber;
        //限制次数
        if (CustomActivityDepositRaffleSourceEnum.PAY_DEPOSIT.equals(entity.getSourceEnum())) {
            limitNumber = customActivityDepositRaffleConfigEntity.getPayDayLimitNumber();
        } else {
            // Every other source gets -1, which fails the limit > 0 test below, so those grants
            // are never capped; a configured pay limit of zero or less also turns the cap off.
            limitNumber = -1;
        }
        //有限制时检查是否在限制内
        if (limitNumber > 0) {
            //查询当前已获得的次数
            int number = 0;
            // The count already granted is the sum of raffleNumber over rows with this customer,
            // this source code and the DateUtil.parseDate() value, the same value that save later
            // stores as sourceDate, so the cap applies per such date.
            List<CustomActivityDepositRaffleNumberRecordTable> tables = repository.getAllByCustomIdAndSourceAndSourceDate(entity.getCustomId(), entity.getSourceEnum().getCode(), DateUtil.parseDate());
            if (tables != null && tables.size() > 0) {
                for (CustomActivityDepositRaffleNumberRecordTable table : tables) {
                    number += table.getRaffleNumber();
                }
            }
            //没有资格
            if (number >= limitNumber) {
                // At or over the limit nothing is saved and null is returned, so callers must
                // treat null as no grant.
                return null;
            }
            //次数可能超出
            if ((entity.getRaffleNumber() + number) > limitNumber) {
                // A grant that would cross the limit is trimmed rather than rejected, and the
                // original figures are appended to content. Example: limit 5, already 3 and
                // requested 4 gives 7 > 5, so raffleNumber and the residue both become 5 - 3 = 2.
                entity.setContent(String.format("%s,;number is:%d,limitNumber is:%d,entity raffleNumber is:%s", entity.getContent(), number, limitNumber, entity.getRaffleNumber()));
                entity.setRaffleNumber(customActivityDepositRaffleConfigEntity.getPayDayLimitNumber() - number);
                entity.setRaffleResidueNumber(entity.getRaffleNumber());
            }
        }
        CustomActivityDepositRaffleNumberRecordTable table = new CustomActivityDepositRaffleNumberRecordTable();
        // source and sourceDate are set after the copy, so they always hold the enum's code and
        // the DateUtil.parseDate() value, whatever the copy wrote.
        BeanUtils.copyProperties(entity, table);
        table.setSource(entity.getSourceEnum().getCode());
        table.setSourceDate(DateUtil.parseDate());
        repository.save(table);
        return table;
    }

    /**
     * 保存
     *
     * @param entities
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void saveBatchAim(List<CustomActivityDepositRaffleNumberRecordAddEntity> entities) throws ServiceException {
        List<CustomActivityDepositRaffleNumberRecordTable> tables = new ArrayList<>(entities.size());
        for (CustomActivityDepositRaffleNumberRecordAddEntity entity : entities) {
            // Only TASK_LET entries are kept and any other source is skipped without error; unlike
            // save, no limit check runs here.
            if (!CustomActivityDepositRaffleSourceEnum.TASK_LET.equals(entity.getSourceEnum())) {
                continue;
            }
            CustomActivityDepositRaffleNumberRecordTable table = new CustomActivityDepositRaffleNumberRecordTable();
            BeanUtils.copyProperties(entity, table);
            table.setSource(entity.getSourceEnum().getCode());
            table.setSourceDate(DateUtil.parseDate());
            tables.add(table);
        }
        // An empty input, or one with no task-let entries, makes no repository call.
        if (tables.size() > 0) {
            repository.save(tables);
        }
    }

    /**
     * 获得最新未过期信息
     *
     * @param customId
     * @return
     * @throws ServiceException
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public CustomActivityDepositRaffleNumberRecordTable findFirstByNotExpireTimeAndCustomId(Long customId) throws ServiceException {
        // Picks one row for the customer whose residue is above zero and whose expire time is
        // after now; the repository method decides which row comes first, and null means nothing
        // is left to spend.
        CustomActivityDepositRaffleNumberRecordTable table = repository.findFirstByCustomIdAndRaffleResidueNumberGreaterThanAndExpireTimeGreaterThan(customId, 0, new Date());
        return table;
    }

    /**
     * 获得最新未过期信息
     *
     * @param customId
     * @return
     * @throws ServiceException
     */
    @Override
    public CustomActivityDepositRaffleNumberRecordTable getFirstByNotExpireTimeAndCustomId(Long customId) throws ServiceException {
        // Uses the same criteria as findFirstByNotExpireTimeAndCustomId, but through the
        // repository's get-prefixed method and with no transactional annotation on this method;
        // searchNotExpireTimeAndCustomId reads through here.
        CustomActivityDepositRaffleNumberRecordTable table = repository.getFirstByCustomIdAndRaffleResidueNumberGreaterThanAndExpireTimeGreaterThan(customId, 0, new Date());
        return table;
    }

    /**
     * 保存
     *
     * @param table
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void save(CustomActivityDepositRaffleNumberRecordTable table) {
        repository.save(table);
    }

    /**
     * 减少一次剩余抽奖次数
     *
     * @param customId
     * @return 次数id
     * @throws ServiceException
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public Long updateRaffleReduceOne(Long customId) throws ServiceException {
        // Spends one chance from the row chosen by findFirstByNotExpireTimeAndCustomId; the
        // returned id names that row, and null means no unexpired row with residue exists.
        CustomActivityDepositRaffleNumberRecordTable table = findFirstByNotExpireTimeAndCustomId(customId);
        if (table == null) {
            return null;
        }
        // A null residue counts as 0 before the subtraction.
        if (table.getRaffleResidueNumber() == null) {
            table.setRaffleResidueNumber(0);
        }
        table.setRaffleResidueNumber(table.getRaffleResidueNumber() - 1);
        save(table);
        return table.getId();
    }

    /**
     * 修改返回大于0 不处理 修改返回小于0
     *
     * @param customId
     * @param number
     * @throws ServiceException
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void updateRaffleReduceNumber(Long customId, int number) throws ServiceException {
        //修改返回大于0 不处理 修改返回小于0
        if (number >= 0) {
            // Only a negative number is a deduction; zero or a positive value returns without
            // touching any row.
            return;
        }
        // The deduction is spread over the customer's unexpired rows that still have residue, in
        // the order the repository returns them.
        List<CustomActivityDepositRaffleNumberRecordTable> tables = repository.findAllByCustomIdAndRaffleResidueNumberGreaterThanAndExpireTimeGreaterThan(customId, 0, new Date());
        if (tables != null) {
            for (CustomActivityDepositRaffleNumberRecordTable table :
                    tables) {
                // Example: number -5 over residues 3 then 4. The first row gives -2, so it drops
                // to 0 and number becomes -2. The second gives 2, so its residue becomes 2 and the
                // loop stops.
                if ((number + table.getRaffleResidueNumber()) >= 0) {
                    table.setRaffleResidueNumber(number + table.getRaffleResidueNumber());
                    break;
                }
                number += table.getRaffleResidueNumber();
                table.setRaffleResidueNumber(0);
            }
            // Every fetched row is saved, including rows after the break that kept their residue.
            // If the rows together hold less than the deduction, they all end at 0 and the rest of
            // the deduction is applied nowhere.
            repository.save(tables);
        }
    }

    /**
     * 自动清空过期抽奖次数
     */
    @Scheduled(fixedDelay = 600000)
    @Transactional(rollbackFor = Exception.class)
    public void automaticExpireReduceNumber() throws ServiceException {
        // Runs 600000 ms (ten minutes) after the previous run finishes, and picks every row that
        // still has residue but whose expire time has passed.
        List<CustomActivityDepositRaffleNumberRecordTable> tables = repository.findAllByRaffleResidueNumberGreaterThanAndExpireTimeLessThan(0,new Date());
        if (tables != null && tables.size() > 0) {
            List<CustomActivityDepositRaffleUpdateNumberEntity> entities = new ArrayList<>();
            for (CustomActivityDepositRaffleNumberRecordTable table : tables) {
                // The residue is kept as raffleExpireNumber with the time it was cleared, then set
                // to zero so the row no longer matches this query or the spending queries.
                table.setRaffleExpireNumber(table.getRaffleResidueNumber());
                table.setExpireEmptyTime(new Date());
                table.setRaffleResidueNumber(0);
                CustomActivityDepositRaffleUpdateNumberEntity customActivityDepositRaffleUpdateNumberEntity = new CustomActivityDepositRaffleUpdateNumberEntity();
                customActivityDepositRaffleUpdateNumberEntity.setCustomId(table.getCustomId());
                // The raffle service receives the expired amount as a negative number, one entity
                // per row, so a customer with several expired rows appears several times.
                customActivityDepositRaffleUpdateNumberEntity.setRaffleResidueNumber(table.getRaffleExpireNumber() * -1);
                entities.add(customActivityDepositRaffleUpdateNumberEntity);
            }
            // Rows are saved first; then all the collected negative amounts go to updateNumber in
            // a single call.
            repository.save(tables);
            customActivityDepositRaffleService.updateNumber(entities);
        }
    }

    /**
     * 分页查询
     *
     * @param entity
     * @throws ServiceException
     */
    @Override
    public ResultWithPagerDto<CustomActivityDepositRaffleNumberRecordDto> pageList(CustomActivityDepositRaffleNumberRecordSearchEntity entity) throws ServiceException {
        // Counts first and fetches rows only when the count is positive.
        Integer count = mapper.countList(entity);
        // PageDto.format builds the pager from the search entity and the count, even when the
        // count is null or zero.
        PageDto pageDto = PageDto.format(entity, count);
        if (null != count && count > 0) {
            List<CustomActivityDepositRaffleNumberRecordDto> customActivityHundredDtos = getList(entity);
            return ResultWithPagerDto.success(pageDto, customActivityHundredDtos);
        }
        return ResultWithPagerDto.success(pageDto);
    }

    /**
     * 查询列表
     *
     * @param entity
     * @throws ServiceException
     */
    @Override
    public List<CustomActivityDepositRaffleNumberRecordDto> getList(CustomActivityDepositRaffleNumberRecordSearchEntity entity) throws ServiceException {
        // mapper.pageList receives the whole search entity, and each view is copied property by
        // property into a new DTO in the mapper's order.
        List<CustomActivityDepositRaffleNumberRecordView> views = mapper.pageList(entity);
        if (null != views && views.size() > 0) {
            List<CustomActivityDepositRaffleNumberRecordDto> customActivityHundredDtos = new ArrayList<>(views.size());
            for (CustomActivityDepositRaffleNumberRecordView view : views) {
                CustomActivityDepositRaffleNumberRecordDto dto = new CustomActivityDepositRaffleNumberRecordDto();
                BeanUtils.copyProperties(view, dto);
                customActivityHundredDtos.add(dto);
            }
            return customActivityHundredDtos;
        }
        // A null or empty result returns an empty list.
        return new ArrayList<>();
    }


    /**
     * 详情
     *
     * @param id
     * @throws ServiceException
     */
    @Override
    public CustomActivityDepositRaffleNumberRecordDto searchSingle(Long id) throws ServiceException {
        CustomActivityDepositRaffleNumberRecordTable table = repository.getFirstById(id);
        if (table == null) {
            // An unknown id throws info_not_found rather than returning null, unlike
            // searchNotExpireTimeAndCustomId.
            throw ServiceException.exception("info_not_found");
        }
        return transform(table);
    }

    /**
     * 详情
     *
     * @param customId
     * @throws ServiceException
     */
    @Override
    public CustomActivityDepositRaffleNumberRecordDto searchNotExpireTimeAndCustomId(Long customId) throws ServiceException {
        CustomActivityDepositRaffleNumberRecordTable table = getFirstByNotExpireTimeAndCustomId(customId);
        if (table == null) {
            // When no unexpired row with residue exists, the result is null rather than an
            // exception.
            return null;
        }
        return transform(table);
    }

    /**
     * 属性转化
     *
     * @param table
     * @return
     */
    private CustomActivityDepositRaffleNumberRecordDto transform(CustomActivityDepositRaffleNumberRecordTable table) {
        CustomActivityDepositRaffleNumberRecordDto dto = new CustomActivityDepositRaffleNumberRecordDto();
        // Only properties whose names and types match between the table and the DTO are copied.
        BeanUtils.copyProperties(table, dto);
        return dto;
    }

}
