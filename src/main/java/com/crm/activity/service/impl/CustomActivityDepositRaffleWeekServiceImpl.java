/*
 * Runs a weekly prize draw among deposit raffle records and takes each winner through a two-stage
 * approval. The no-argument raffleWeek checks the activity config and builds a seven-day window.
 * The entity overload then draws one random record from that window, and add stores it as a winner
 * row with both statuses at APPLY_STATUS. managerApprove comes first; on a pass it queues emails
 * to the winner (carrying the row's serial as a token) and to the configured manager addresses.
 * Within three days of the row's addTime, weekShow and customSubmit let the winner submit an
 * answer once. marketApprove requires the manager pass and credits 500 to the customer's balance
 * when it passes.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.CustomActivityDepositRaffleWeekMapper;
import com.crm.activity.dao.repository.CustomActivityDepositRaffleWeekRepository;
import com.crm.activity.service.CustomActivityDepositRaffleRecordService;
import com.crm.activity.service.CustomActivityDepositRaffleService;
import com.crm.activity.service.CustomActivityDepositRaffleWeekService;
import com.crm.activity.service.CustomInfoService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.CustomActivityDepositRaffleWeekDto;
import com.crm.rely.backend.core.entity.custom.activity.deposit.CustomActivityDepositRaffleConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekCustomSubmitAnswerEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekCustomSubmitEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekRaffleEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekShowEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordAndEmailMqEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleRecordTable;
import com.crm.rely.backend.core.pojo.table.CustomActivityDepositRaffleWeekTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityDepositRaffleWeekView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.UUIDUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomActivityDepositRaffleWeekServiceImpl implements CustomActivityDepositRaffleWeekService {

    private static final Logger log = Logger.getLogger(CustomActivityDepositRaffleWeekServiceImpl.class);

    @Autowired
    private CustomActivityDepositRaffleWeekRepository repository;

    @Autowired
    private CustomActivityDepositRaffleWeekMapper mapper;

    @Autowired
    private CustomActivityDepositRaffleRecordService customActivityDepositRaffleRecordService;

    @Autowired
    private CustomInfoService customInfoService;

    @Autowired
    private CustomActivityDepositRaffleService customActivityDepositRaffleService;

    @Autowired
    private MqSendService mqSendService;

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void raffleWeek() throws ServiceException {
        // The scheduled draw does nothing unless weekRaffle is 1 and the current time is between
        // the activity start and end times. For example, if the activity ended yesterday, the
        // method returns before any record is read.
        CustomActivityDepositRaffleConfigEntity customActivityDepositRaffleConfigEntity = customActivityDepositRaffleService.getActivityConfig();
        if (
                customActivityDepositRaffleConfigEntity.getWeekRaffle() != 1
                        || customActivityDepositRaffleConfigEntity.getActivityStartTime().getTime() > new Date().getTime()
                        || customActivityDepositRaffleConfigEntity.getActivityEndTime().getTime() < new Date().getTime()
        ) {
            return;
        }
        CustomActivityDepositRaffleWeekRaffleEntity entity = new CustomActivityDepositRaffleWeekRaffleEntity();
        Date time = new Date();
        // The window starts seven days before now and ends now, both passed through
        // DateUtil.parseDate. A run on the 15th asks for records from the 8th to the 15th. Whether
        // the end date is included is decided by the record service.
        Date startDate = DateUtil.parseDate(DateUtil.operationDay(time, -7));
        Date endDate = DateUtil.parseDate(time);
        entity.setStartDate(startDate);
        entity.setEndDate(endDate);
        // This is a self-call, so it runs inside this method's transaction and not through a
        // separate Spring proxy.
        raffleWeek(entity);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void raffleWeek(CustomActivityDepositRaffleWeekRaffleEntity entity) throws ServiceException {
        // The record service returns only records not yet used in a weekly draw. An empty result
        // throws, and the transaction rolls back with no winner row written.
        List<CustomActivityDepositRaffleRecordTable> tables = customActivityDepositRaffleRecordService.getNotWeekRaffleRecordByDate(entity);
        if (tables == null || tables.size() <= 0) {
            log.error("getNotWeekRaffleRecordByDate size is null,end week raffle");
            throw ServiceException.exception("system_error");
        }

        // Exactly one record wins, picked uniformly at random from the list.
        CustomActivityDepositRaffleRecordTable table = getWeekRaffle(tables);

        // Only the customer and country identity fields of the drawn record go into the winner
        // row.
        CustomActivityDepositRaffleWeekAddEntity customActivityDepositRaffleWeekAddEntity = new CustomActivityDepositRaffleWeekAddEntity();
        customActivityDepositRaffleWeekAddEntity.setCustomId(table.getCustomId());
        customActivityDepositRaffleWeekAddEntity.setName(table.getName());
        customActivityDepositRaffleWeekAddEntity.setAgentId(table.getAgentId());
        customActivityDepositRaffleWeekAddEntity.setCountry(table.getCountry());
        customActivityDepositRaffleWeekAddEntity.setCId(table.getCId());
        customActivityDepositRaffleWeekAddEntity.setCountryEnName(table.getCountryEnName());
        customActivityDepositRaffleWeekAddEntity.setCountryName(table.getCountryName());

        // add is also called directly, so its transaction annotation adds no separate boundary
        // here.
        add(customActivityDepositRaffleWeekAddEntity);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public CustomActivityDepositRaffleWeekDto add(CustomActivityDepositRaffleWeekAddEntity entity) throws ServiceException {
        // Properties shared by name are copied first, and the lines below then set the fields the
        // request does not control.
        CustomActivityDepositRaffleWeekTable table = new CustomActivityDepositRaffleWeekTable();
        BeanUtils.copyProperties(entity, table);
        // The account column holds the customer's cId as text.
        table.setAccount(String.valueOf(entity.getCId()));
        // The random serial is later emailed to the winner as V_TOKEN_V. weekShow and customSubmit
        // use it to find the row.
        table.setSerial(UUIDUtil.getUUID());
        table.setStatus(Constants.APPLY_STATUS);
        table.setMarketStatus(Constants.APPLY_STATUS);
        // A customSubmitStatus of 0 marks a row whose answer has not been submitted yet. Both
        // weekShow and customSubmit accept only null or 0.
        table.setCustomSubmitStatus(0);
        table.setAddTime(new Date());
        repository.save(table);

        return transform(table);
    }

    /**
     * Returns false, without throwing, for an unknown serial, a row older than three days, or a
     * row already submitted. Unlike customSubmit, it does not look at the two approval statuses.
     */
    @Override
    public boolean weekShow(CustomActivityDepositRaffleWeekShowEntity entity) throws ServiceException {
        CustomActivityDepositRaffleWeekTable table = repository.getFirstBySerial(entity.getSerial());
        if (table == null) {
            return false;
        }

        // The deadline is addTime plus three days. A row added Monday at 10:00 stops being shown
        // after Thursday at 10:00.
        if (DateUtil.operationDay(table.getAddTime(), 3).getTime() < new Date().getTime()) {
            return false;
        }

        if (table.getCustomSubmitStatus() != null && !table.getCustomSubmitStatus().equals(0)) {
            return false;
        }

        return true;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void customSubmit(CustomActivityDepositRaffleWeekCustomSubmitEntity entity) throws ServiceException {
        // A serial that matches no row is rejected with not_permit.
        CustomActivityDepositRaffleWeekTable table = repository.findFirstBySerial(entity.getSerial());
        if (table == null) {
            throw ServiceException.exception("not_permit");
        }

        // A request without a customId takes the row's own id, so the ownership check below
        // passes. A non-null customId must match the winner.
        if (entity.getCustomId() == null) {
            entity.setCustomId(table.getCustomId());
        }

        if (!table.getCustomId().equals(entity.getCustomId())) {
            throw ServiceException.exception("not_permit");
        }

        // Each winner row accepts only one submission.
        if (table.getCustomSubmitStatus() != null && !table.getCustomSubmitStatus().equals(0)) {
            throw ServiceException.exception("not_permit");
        }

        // This is the same three-day deadline as weekShow, but an expired row here throws
        // email_expire.
        if (DateUtil.operationDay(table.getAddTime(), 3).getTime() < new Date().getTime()) {
            throw ServiceException.exception("email_expire");
        }

        // Submission needs the manager pass and a market decision that is still pending.
        if (!Constants.APPLY_STATUS.equals(table.getMarketStatus())
                || !Constants.PASSED_STATUS.equals(table.getStatus())
        ) {
            throw ServiceException.exception("not_permit");
        }

        // The nickname is kept in its own column, and the whole answer is stored as JSON in
        // content. getList and transform parse it back.
        table.setNickname(entity.getAnswer().getNickname());
        table.setContent(JSON.toJSONString(entity.getAnswer()));
        // Every property the request shares by name with the row, null values included, is then
        // copied onto the row.
        BeanUtils.copyProperties(entity, table);
        repository.save(table);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void marketApprove(CustomActivityDepositRaffleWeekApproveEntity entity) throws ServiceException {
        // Requires the manager to have passed the row and the market decision to be still pending.
        // A row can therefore get only one market decision.
        CustomActivityDepositRaffleWeekTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }

        if (!Constants.APPLY_STATUS.equals(table.getMarketStatus())
                || !Constants.PASSED_STATUS.equals(table.getStatus())
        ) {
            throw ServiceException.exception("not_permit");
        }

        // "status" is excluded so that the manager's decision on the row stays as it is.
        BeanUtils.copyProperties(entity, table, "status");
        // Any requested status other than PASSED_STATUS, including null, is stored as
        // REJECTED_STATUS.
        if (Constants.PASSED_STATUS.equals(entity.getStatus())) {
            table.setMarketStatus(Constants.PASSED_STATUS);
        } else {
            table.setMarketStatus(Constants.REJECTED_STATUS);
        }
        repository.save(table);

        // The fixed 500 credit runs in the same transaction. An exception from updateBalance rolls
        // back the market status save as well.
        if (Constants.PASSED_STATUS.equals(table.getMarketStatus())) {
            customInfoService.updateBalance(table.getCustomId(), new BigDecimal(500), "activity week raffle to wallet");
        }

    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void managerApprove(CustomActivityDepositRaffleWeekApproveEntity entity) throws ServiceException {
        // Both statuses must still be APPLY_STATUS, so the manager decides once and always before
        // the market stage.
        CustomActivityDepositRaffleWeekTable table = repository.findFirstById(entity.getId());
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }

        if (!Constants.APPLY_STATUS.equals(table.getStatus())
                || !Constants.APPLY_STATUS.equals(table.getMarketStatus())
        ) {
            throw ServiceException.exception("not_permit");
        }

        // The requested status is copied as sent, with no mapping. Only an exact PASSED_STATUS
        // triggers the emails.
        BeanUtils.copyProperties(entity, table);
        repository.save(table);

        if (Constants.PASSED_STATUS.equals(table.getStatus())) {
            sendEmail(table);
        }
    }

    @Override
    public ResultWithPagerDto<CustomActivityDepositRaffleWeekDto> pageList(CustomActivityDepositRaffleWeekSearchEntity entity) throws ServiceException {
        // The count is taken first. When it is null or zero, the pager comes back without a list
        // and the page query is skipped.
        Integer count = mapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);

        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        List<CustomActivityDepositRaffleWeekDto> customActivityHundredDtos = getList(entity);

        return ResultWithPagerDto.success(pageDto, customActivityHundredDtos);
    }

    @Override
    public List<CustomActivityDepositRaffleWeekDto> getList(CustomActivityDepositRaffleWeekSearchEntity entity) throws ServiceException {
        // Returns an empty list, never null, when nothing matches. Each view's JSON content is
        // parsed into the answer field.
        List<CustomActivityDepositRaffleWeekView> views = mapper.pageList(entity);
        if (views == null || views.size() <= 0) {
            return new ArrayList<>();
        }


        List<CustomActivityDepositRaffleWeekDto> customActivityHundredDtos = new ArrayList<>(views.size());
        for (CustomActivityDepositRaffleWeekView view : views) {
            CustomActivityDepositRaffleWeekDto dto = new CustomActivityDepositRaffleWeekDto();
            BeanUtils.copyProperties(view, dto);
            dto.setAnswer(JSON.parseObject(view.getContent(), CustomActivityDepositRaffleWeekCustomSubmitAnswerEntity.class));
            customActivityHundredDtos.add(dto);
        }

        return customActivityHundredDtos;
    }

    @Override
    public CustomActivityDepositRaffleWeekDto searchSingle(Long id) throws ServiceException {
        // A missing id throws info_not_found.
        CustomActivityDepositRaffleWeekTable table = repository.getFirstById(id);
        if (table == null) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(table);
    }

    private CustomActivityDepositRaffleWeekDto transform(CustomActivityDepositRaffleWeekTable table) {
        CustomActivityDepositRaffleWeekDto dto = new CustomActivityDepositRaffleWeekDto();
        BeanUtils.copyProperties(table, dto);
        dto.setAnswer(JSON.parseObject(table.getContent(), CustomActivityDepositRaffleWeekCustomSubmitAnswerEntity.class));
        return dto;
    }

    /**
     * nextInt(size) gives an index from 0 to size - 1; with four records, each has a one-in-four
     * chance. The caller has already rejected an empty list, which would make nextInt throw.
     */
    private CustomActivityDepositRaffleRecordTable getWeekRaffle(List<CustomActivityDepositRaffleRecordTable> tables) throws ServiceException {
        Integer size = tables.size();
        Random random = new Random();
        int index = random.nextInt(size);

        return tables.get(index);
    }

    /**
     * The customer row is loaded once and passed to both senders. The manager email reads its
     * email and phone.
     */
    private void sendEmail(CustomActivityDepositRaffleWeekTable table) throws ServiceException {
        CustomInfoTable customInfoTable = customInfoService.getFirstByCustomId(table.getCustomId());
        sendEmailToCustom(table, customInfoTable);
        sendEmailToManager(table, customInfoTable);
    }

    /**
     * Passing null makes the two-argument version load the customer row itself.
     */
    private void sendEmailToCustom(CustomActivityDepositRaffleWeekTable table) throws ServiceException {
        sendEmailToCustom(table, null);
    }

    /**
     * The winner's email address comes from the customer row. The template is chosen by
     * CountryUtil.isCN on the winner row's country.
     */
    private void sendEmailToCustom(CustomActivityDepositRaffleWeekTable table, CustomInfoTable customInfoTable) throws ServiceException {
        if (customInfoTable == null) {
            customInfoTable = customInfoService.getFirstByCustomId(table.getCustomId());
        }
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();

        Map<String, String> map = new HashMap<>(5);
        map.put("V_NAME_V", table.getName());
        map.put("V_TOKEN_V", table.getSerial());
        map.put("V_DATE_TIME_V", DateUtil.formatTime());

        sysEmailSendEntity.setUsers(customInfoTable.getEmail());
        sysEmailSendEntity.setAddIp(table.getAddIp());
        sysEmailSendEntity.setAddTime(table.getAddTime());
        if (CountryUtil.isCN(table.getCountry())) {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_DEPOSIT_RAFFLE_WEEK_SEND_CN");
        } else {
            sysEmailSendEntity.setTemplateName("CUSTOM_ACTIVITY_DEPOSIT_RAFFLE_WEEK_SEND_EN");
        }
        sysEmailSendEntity.setMap(map);
        // Besides the queued email, a web notice record built from the same email entity is queued
        // for the customer's cId.
        mqSendService.send("EMAIL.NEW", sysEmailSendEntity);

        WebNoticeRecordAndEmailMqEntity mqEntity = new WebNoticeRecordAndEmailMqEntity(sysEmailSendEntity, table.getCId());
        mqSendService.send("WEB_NOTICE_PUT_RECORD", mqEntity);
    }

    /**
     * Recipients come from the activity config's users field. The message carries the winner's
     * contact details and both country names, with one template for every country.
     */
    private void sendEmailToManager(CustomActivityDepositRaffleWeekTable table, CustomInfoTable customInfoTable) throws ServiceException {
        CustomActivityDepositRaffleConfigEntity customActivityDepositRaffleConfigEntity = customActivityDepositRaffleService.getActivityConfig();
        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();

        Map<String, String> map = new HashMap<>(5);
        map.put("V_NAME_V", table.getName());
        map.put("V_C_ID_V", String.valueOf(table.getCId()));
        map.put("V_EMAIL_V", customInfoTable.getEmail());
        map.put("V_PHONE_V", customInfoTable.getPhone());
        map.put("V_DATE_TIME_V", DateUtil.formatTime());
        map.put("V_COUNTRY_CN_V", table.getCountryName());
        map.put("V_COUNTRY_EN_V", table.getCountryEnName());

        sysEmailSendEntity.setUsers(customActivityDepositRaffleConfigEntity.getUsers());
        sysEmailSendEntity.setAddIp(table.getAddIp());
        sysEmailSendEntity.setAddTime(table.getAddTime());
        sysEmailSendEntity.setTemplateName("ACTIVITY_TO_MANAGER_MARKET_CUSTOMER_SERVICE");
        sysEmailSendEntity.setMap(map);
        mqSendService.send("EMAIL.NEW", sysEmailSendEntity);
    }

}
