/*
 * Manages a customer's applications to join a web activity with one trading login, from submission
 * through review to completion, and answers queries about them. save copies the activity onto a
 * new apply row, but only after a submit lock, eligibility checks and duplicate checks. approve
 * then sets the review status. On a pass it moves the login to the activity group, requests a gift
 * of funds and adds to the activity's participant count. applyComplete, complete and deComplete
 * move completeStatus between APPLY_REAL_STATUS, APPLY_STATUS and the reviewer's result, and
 * approve and complete end with a result email, an MQ notice record and a websocket push. The
 * close-function checks read the comma list copied onto running applies and throw when a requested
 * account function is paused.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomActivityApplyMapper;
import com.crm.activity.dao.repository.CustomActivityApplyRepository;
import com.crm.activity.dao.repository.CustomInfoRepository;
import com.crm.activity.dao.repository.SysPushMassageRepository;
import com.crm.activity.dao.repository.SysReasonsRefusalRepository;
import com.crm.activity.service.AccountInfoFeignService;
import com.crm.activity.service.CustomActivityApplyService;
import com.crm.activity.service.CustomLoginService;
import com.crm.activity.service.FinanceDepositGiveFeignService;
import com.crm.activity.service.PushMessageFeignService;
import com.crm.activity.service.WebActivityCloseFunctionService;
import com.crm.activity.service.WebActivityGroupTypeService;
import com.crm.activity.service.WebActivityLoginTypeService;
import com.crm.activity.service.WebActivityService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.EmailSendEnum;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.constant.NewsConstants;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.CustomActivityApplyInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.CustomActivityApplySearchDto;
import com.crm.rely.backend.core.dto.ib.account.AccountBalanceDto;
import com.crm.rely.backend.core.dto.web.activity.close.function.WebActivityCloseFunctionDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplyAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplyApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplyDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplyInfoEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplySearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplyUpdateEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityValidatedCloseFunctionEntity;
import com.crm.rely.backend.core.entity.custom.activity.CustomActivityValidatedLoginsCloseFunctionEntity;
import com.crm.rely.backend.core.entity.custom.info.CustomInfoEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateCreditLossEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateGroupTypeEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.ib.account.CustomAccountLoginsEntity;
import com.crm.rely.backend.core.entity.system.email.SysEmailSendEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordAndEmailMqEntity;
import com.crm.rely.backend.core.entity.websocket.WebsocketPushMessageByCustomIdEntity;
import com.crm.rely.backend.core.entity.websocket.approve.WebSocketApproveEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityApplyTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.table.SysPushMassageTable;
import com.crm.rely.backend.core.pojo.table.SysReasonsRefusalTable;
import com.crm.rely.backend.core.pojo.table.WebActivityTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityApplyExportView;
import com.crm.rely.backend.core.pojo.view.CustomActivityApplyView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.EmailService;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.service.RedisService;
import com.crm.rely.backend.util.CountryUtil;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.GetRandom;
import com.crm.rely.backend.util.UUIDUtil;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring bean with default singleton scope; the fields below are injected collaborators only, and
 * all per-request data lives in locals and the repositories.
 */
@Service
public class CustomActivityApplyServiceImpl implements CustomActivityApplyService {
    /**
     * Single-row reads, existence checks, saves and deletes go through this repository; counted,
     * paged, manager and export queries go through customActivityApplyMapper below.
     */
    @Autowired
    private CustomActivityApplyRepository customActivityApplyRepository;
    @Autowired
    private CustomActivityApplyMapper customActivityApplyMapper;
    @Autowired
    private WebActivityGroupTypeService webActivityGroupTypeService;
    @Autowired
    private WebActivityCloseFunctionService webActivityCloseFunctionService;
    @Autowired
    private WebActivityLoginTypeService webActivityLoginTypeService;
    @Autowired
    private CustomLoginService customLoginService;
    @Autowired
    private CustomInfoRepository customInfoRepository;
    @Autowired
    private WebActivityService webActivityService;
    /**
     * Used only by giveAmount during approve, to request the gift of funds.
     */
    @Autowired
    private FinanceDepositGiveFeignService financeDepositGiveFeignService;
    /**
     * Refusal reasons are looked up by id in getApproveDesc, which turns a numeric approveDesc
     * into readable text.
     */
    @Autowired
    private SysReasonsRefusalRepository sysReasonsRefusalRepository;
    /**
     * Push message texts are looked up by id in getPushMessage, in Chinese or English by the
     * customer's country.
     */
    @Autowired
    private SysPushMassageRepository sysPushMassageRepository;
    /**
     * Used only by pushMessage, which catches and prints its failures.
     */
    @Autowired
    private PushMessageFeignService pushMessageFeignService;
    /**
     * Used only by searchList, for the balances of the logins on one page.
     */
    @Autowired
    private AccountInfoFeignService accountInfoFeignService;
    @Autowired
    private EmailService emailService;
    @Autowired
    private MqSendService mqSendService;
    /**
     * Used only by save, for the repeat-submit lock.
     */
    @Autowired
    private RedisService redisService;


    /**
     * 新增审核
     *
     * @param entity
     * @param customInfoEntity
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(CustomActivityApplyAddEntity entity, CustomInfoEntity customInfoEntity) throws ServiceException {
        // A fresh random UUID is passed as the lock's value on every call.
        String co = UUIDUtil.getUUID();
        // The key joins customer, login and activity ids, e.g. 5:8001:12, so the lock covers only
        // repeat submits of the same apply and not other logins or activities.
        String key = entity.getCustomId().toString() + ":" + entity.getLogin().toString() + ":" + entity.getActivityId().toString();
        // When tryLock returns false the call fails with no_repeat_submit_error before any data is
        // read or written.
        if (!this.redisService.tryLock(key, co, 300000)) {
            throw ServiceException.exception("no_repeat_submit_error");
        }
        // The login is loaded first so validatedCreditLoss, the type checks and the row fields
        // below can read it.
        CustomLoginTable customLoginTable = this.customLoginService.getByCustomIdAndLogin(entity.getCustomId(), entity.getLogin());


        //获取客户中文或英文名字
        String name = CustomInfoUtil.getName(customInfoEntity);

        //获取活动信息
        WebActivityTable webActivityTable = this.webActivityService.getById(entity.getActivityId());

        // 校验账户的赠送保证金和活动的赠送保证金是否一致
        validatedCreditLoss(webActivityTable, customLoginTable);

        // These are the statuses that count as an open apply: waiting for review or passed.
        List<Integer> stas = new ArrayList<>(2);
        stas.add(Constants.APPLY_STATUS);
        stas.add(Constants.PASSED_STATUS);
        // This matches an apply on this login to any activity, not only this one, so a login runs
        // at most one activity at a time. For example, a passed apply still at APPLY_REAL_STATUS
        // blocks a new apply to a different activity.
        boolean statusExist = customActivityApplyRepository.existsByCustomIdAndLoginAndStatusInAndCompleteStatusNot(entity.getCustomId(), entity.getLogin(), stas, Constants.PASSED_STATUS);
        // 判断是否存在目前的正在执行的活动 审核没有通过或者审核通过，但是属于未完成状态
        if (statusExist) {
            throw new ServiceException("activity_apply_exist_error");
        }

        // 判断是否已经存在并且完成了的相同活动
        statusExist = customActivityApplyRepository.existsByCustomIdAndLoginAndActivityIdAndStatusAndCompleteStatus(entity.getCustomId(), entity.getLogin(), entity.getActivityId(), Constants.PASSED_STATUS, Constants.PASSED_STATUS);
        // A passed and completed apply to this same activity blocks a second try. Completed
        // applies to other activities don't block, since the first check skipped them.
        if (statusExist) {
            throw new ServiceException("activity_apply_exist_error");
        }

        //获取关闭功能
        List<WebActivityCloseFunctionDto> webActivityCloseFunctionDtos = this.webActivityCloseFunctionService.getByActivityId(entity.getActivityId());

        // The login's account type must be one of the activity's allowed types, and on the next
        // check its group type must be allowed too.
        boolean isOk = this.webActivityLoginTypeService.existByLoginType(entity.getActivityId(), customLoginTable.getType());
        if (!isOk) {
            throw new ServiceException("activity_account_type_error");
        }

        isOk = this.webActivityGroupTypeService.existByGroupType(entity.getActivityId(), customLoginTable.getGroupType());
        if (!isOk) {
            throw new ServiceException("activity_group_type_error");
        }


        Date date = new Date();
        // The activity must have started and not yet ended. Now before startTime or after endTime
        // fails, while a time equal to either edge passes.
        if (webActivityTable.getStartTime().compareTo(date) > 0 || webActivityTable.getEndTime().compareTo(date) < 0) {
            throw new ServiceException("activity_expire_error");
        }
        // valid must be exactly 1; null or any other value is refused with the same error key as
        // an expired window.
        if (webActivityTable.getValid() == null || !webActivityTable.getValid().equals(1)) {
            throw new ServiceException("activity_expire_error");
        }

        // The apply keeps its own copy of the activity's texts, images, times and reward settings,
        // so later edits to the activity row don't change what this apply holds.
        CustomActivityApplyTable customActivityApplyTable = new CustomActivityApplyTable();
        customActivityApplyTable.setTitle(webActivityTable.getTitle());
        customActivityApplyTable.setSubTitle(webActivityTable.getSubTitle());
        customActivityApplyTable.setLang(webActivityTable.getLang());
        customActivityApplyTable.setAdvertImage(webActivityTable.getAdvertImage());
        customActivityApplyTable.setAdvertUrl(webActivityTable.getAdvertUrl());
        customActivityApplyTable.setCoverImage(webActivityTable.getCoverImage());
        customActivityApplyTable.setContent(webActivityTable.getContent());
        customActivityApplyTable.setActivityImage(webActivityTable.getActivityImage());
        customActivityApplyTable.setDeliveryTime(webActivityTable.getDeliveryTime());
        customActivityApplyTable.setStartTime(webActivityTable.getStartTime());
        customActivityApplyTable.setEndTime(webActivityTable.getEndTime());
        customActivityApplyTable.setHot(webActivityTable.getHot());
        customActivityApplyTable.setValid(webActivityTable.getValid());
        customActivityApplyTable.setParticipationNote(entity.getParticipationNote());

        // agentId comes from the stored login, not from the activity or the request.
        customActivityApplyTable.setAgentId(customLoginTable.getAgentId());
        //整理入礼金、回扣和优惠设置
        customActivityApplyTable.setSeniorSetting(webActivityTable.getSeniorSetting());
        // groupTypeActivity is the group the login is moved to when approve passes the apply, and
        // groupTypeComplete the one complete moves it to.
        customActivityApplyTable.setGroupTypeActivity(webActivityTable.getGroupTypeActivity());
        customActivityApplyTable.setGroupTypeComplete(webActivityTable.getGroupTypeComplete());
        // fundType and giveAmount are read again in approve, which requests a gift only when both
        // are non-null.
        customActivityApplyTable.setFundType(webActivityTable.getFundType());
        customActivityApplyTable.setCreditLoss(webActivityTable.getCreditLoss());
        customActivityApplyTable.setGiveAmount(webActivityTable.getGiveAmount());


        //字符串关闭功能
        if (webActivityCloseFunctionDtos != null) {
            // Joins the close function codes with commas in list order, e.g. codes 1 and 3 give
            // "1,3". A null list leaves closeFunctions unset.
            String closeFunctions = "";
            for (WebActivityCloseFunctionDto webActivityCloseFunctionDto : webActivityCloseFunctionDtos) {
                if (!Strings.isNullOrEmpty(closeFunctions)) {
                    closeFunctions += ",";
                }
                closeFunctions += webActivityCloseFunctionDto.getCloseFunction();
            }

            customActivityApplyTable.setCloseFunctions(closeFunctions);
        }

        customActivityApplyTable.setCId(entity.getCId());
        customActivityApplyTable.setActivityId(webActivityTable.getId());
        customActivityApplyTable.setCustomId(entity.getCustomId());
        // New rows start at APPLY_STATUS for review and APPLY_REAL_STATUS for completion; approve
        // requires the first and applyComplete accepts the second.
        customActivityApplyTable.setStatus(Constants.APPLY_STATUS);
        customActivityApplyTable.setCompleteStatus(Constants.APPLY_REAL_STATUS);
        // The serial comes from getSerial, an order number built with the prefix AC.
        customActivityApplyTable.setSerial(getSerial());
        customActivityApplyTable.setName(name);
        // platform, login and loginType are copied from the stored login, not from the request.
        customActivityApplyTable.setPlatform(customLoginTable.getPlatform());
        customActivityApplyTable.setLogin(customLoginTable.getLogin());
        customActivityApplyTable.setLoginType(customLoginTable.getType());


        // Audit fields are taken from the request entity as given.
        customActivityApplyTable.setAddIp(entity.getAddIp());
        customActivityApplyTable.setAddTime(entity.getAddTime());
        customActivityApplyTable.setAddUser(entity.getAddUser());


        // The row is saved last, so any failed check above leaves no apply row behind.
        customActivityApplyRepository.save(customActivityApplyTable);
    }

    /**
     * 完成审核
     *
     * @param entity
     * @param customId
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void applyComplete(SingleLongEntity entity, Long customId) throws ServiceException {
        // Customer-facing step. A missing row and a row owned by another customer both fail with
        // info_not_found, so another customer's id looks the same as a missing one.
        CustomActivityApplyTable activityApplyTable = this.customActivityApplyRepository.findFirstById(entity.getId());
        if (activityApplyTable == null || !activityApplyTable.getCustomId().equals(customId)) {
            throw new ServiceException("info_not_found");
        }

        // Only an apply that passed review can be marked complete by the customer.
        if (!Constants.PASSED_STATUS.equals(activityApplyTable.getStatus())) {
            throw new ServiceException("not_permit");
        }
        // completeStatus must be null or APPLY_REAL_STATUS. For example, a row already submitted
        // at APPLY_STATUS, or one holding a reviewer's completion result, is refused.
        if (activityApplyTable.getCompleteStatus() != null && !activityApplyTable.getCompleteStatus().equals(Constants.APPLY_REAL_STATUS)) {
            throw new ServiceException("not_permit");
        }

        // APPLY_STATUS puts the completion in line for complete. The earlier reviewer note is
        // cleared so it doesn't travel with the new submission.
        activityApplyTable.setCompleteStatus(Constants.APPLY_STATUS);
        activityApplyTable.setApproveDesc(null);
        this.customActivityApplyRepository.save(activityApplyTable);
    }

    /**
     * 分页查询客户活动申请
     *
     * @param entity
     * @return
     */
    @Override
    public ResultWithPagerDto<CustomActivityApplySearchDto> pageList(CustomActivityApplySearchEntity entity) throws ServiceException {
        // The count query runs first so the pager is built even when no rows follow; a null or
        // zero count returns the pager with no list.
        Integer count = customActivityApplyMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        List<CustomActivityApplyTable> customActivityApplyTables = this.customActivityApplyMapper.pageList(entity);
        // A positive count followed by an empty page, for example a page past the last one,
        // returns the empty page.
        if (customActivityApplyTables == null || customActivityApplyTables.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        List<CustomActivityApplySearchDto> customActivityApplySearchDtos = new ArrayList<>(customActivityApplyTables.size());
        for (CustomActivityApplyTable customActivityApplyTable : customActivityApplyTables) {
            CustomActivityApplySearchDto customActivityApplySearchDto = new CustomActivityApplySearchDto();
            // Copies properties by matching names; table properties the DTO lacks are dropped.
            BeanUtils.copyProperties(customActivityApplyTable, customActivityApplySearchDto);
            customActivityApplySearchDtos.add(customActivityApplySearchDto);
        }
        return ResultWithPagerDto.success(pageDto, customActivityApplySearchDtos);
    }


    /**
     * 查看客户提交审核账号
     *
     * @param entity
     * @return
     */
    @Override
    public BaseResultDto<List<CustomActivityApplyInfoDto>> getInfo(CustomActivityApplyInfoEntity entity) throws ServiceException {
        // Builds one entry per login of the customer, each starting at status 0, then sets status
        // 1 on each login that can't apply to the requested activity.
        List<CustomLoginTable> customLoginTables = this.customLoginService.getByCustomId(entity.getCustomId());
        // A null login list gives an empty result, and no apply query runs.
        if (customLoginTables == null) {
            return BaseResultDto.success(new ArrayList<>(0));
        }

        List<Long> logins = new ArrayList<>(customLoginTables.size());
        List<CustomActivityApplyInfoDto> customActivityApplyInfoDtos = new ArrayList<>(customLoginTables.size());
        for (CustomLoginTable customLoginTable : customLoginTables) {
            CustomActivityApplyInfoDto customActivityApplyInfoDto = this.transformDto(customLoginTable, 0);
            customActivityApplyInfoDtos.add(customActivityApplyInfoDto);

            logins.add(customLoginTable.getLogin());
        }

        List<Integer> stas = new ArrayList<>(2);
        stas.add(Constants.APPLY_STATUS);
        stas.add(Constants.PASSED_STATUS);
        // Only waiting or passed applies are read, so rejected applies never mark a login.
        List<CustomActivityApplyTable> customActivityApplyTables = this.customActivityApplyRepository.getAllByCustomIdAndLoginInAndStatusIn(entity.getCustomId(), logins, stas);
        if (customActivityApplyTables == null || customActivityApplyTables.size() <= 0) {
            return BaseResultDto.success(customActivityApplyInfoDtos);
        }

        // Nested loop over applies and logins, with cost growing with their product. A login with
        // several applies ends at 1 if any one of them marks it.
        for (CustomActivityApplyTable customActivityApplyTable : customActivityApplyTables) {
            for (CustomActivityApplyInfoDto customActivityApplyInfoDto : customActivityApplyInfoDtos) {
                if (customActivityApplyInfoDto.getLogin() == null || !customActivityApplyInfoDto.getLogin().equals(customActivityApplyTable.getLogin())) {
                    continue;
                }

                // 已申请当前活动，标记为不可再申请
                if (entity.getActivityId().equals(customActivityApplyTable.getActivityId())) {
                    customActivityApplyInfoDto.setStatus(1);
                } else {
                    if (Constants.PASSED_STATUS.equals(customActivityApplyTable.getStatus()) && Constants.PASSED_STATUS.equals(customActivityApplyTable.getCompleteStatus())) {
                        // 仅有审核完成了的活动不影响参与另外一个活动
                        continue;
                    }
                    // Any other waiting apply, or a passed one whose completeStatus isn't
                    // PASSED_STATUS, blocks the login, in line with save's first duplicate check.
                    customActivityApplyInfoDto.setStatus(1);
                }
            }
        }

        return BaseResultDto.success(customActivityApplyInfoDtos);
    }

    /**
     * 获取账号参与中活动的关闭功能
     *
     * @param logins
     * @return
     */
    @Override
    public Map<String, List<String>> getActivityLoginCloseFunctions(List<Long> logins) {
        // Running applies are those passed at review whose completeStatus is neither
        // REJECTED_STATUS nor PASSED_STATUS, the same filter used by the validated checks below.
        List<Integer> stas = new ArrayList<>(2);
        stas.add(Constants.PASSED_STATUS);

        // 完成状态不是拒绝也不是通过
        List<Integer> comleteStas = new ArrayList<>(2);
        comleteStas.add(Constants.REJECTED_STATUS);
        comleteStas.add(Constants.PASSED_STATUS);


        List<CustomActivityApplyTable> customActivityApplyTables = this.customActivityApplyRepository.getAllByLoginInAndStatusInAndCompleteStatusNotIn(logins, stas, comleteStas);
        if (customActivityApplyTables == null || customActivityApplyTables.size() <= 0) {
            // When no apply is running this returns null, not an empty map, so callers must check
            // for null.
            return null;
        }


        // Keys are logins as strings, e.g. "8001" maps to ["1","3"]. Applies with no close
        // functions are left out. When one login has several running applies, the later one in the
        // result list replaces the earlier.
        Map<String, List<String>> stringListMap = new HashMap<>(customActivityApplyTables.size());
        for (CustomActivityApplyTable customActivityApplyTable : customActivityApplyTables) {
            if (!Strings.isNullOrEmpty(customActivityApplyTable.getCloseFunctions())) {
                stringListMap.put(String.valueOf(customActivityApplyTable.getLogin()), Arrays.asList(customActivityApplyTable.getCloseFunctions().split(",")));
            }
        }


        return stringListMap;
    }

    /**
     * 审核用户提交账号参加活动审核（审核通过后只是进行到第一目标且未完成状态，所以这里在审核通过后，修改了用户登录账号组别。）
     *
     * @param entity
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void approve(CustomActivityApplyApproveEntity entity) throws Exception {
        // Manager review step; the row is read directly, with a missing id failing as
        // info_not_found.
        CustomActivityApplyTable customActivityApplyTable = this.customActivityApplyRepository.findFirstById(entity.getId());
        if (customActivityApplyTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        // Only an apply still waiting for review can be approved, so a second approve on the same
        // row fails here.
        if (!Constants.APPLY_STATUS.equals(customActivityApplyTable.getStatus())) {
            throw ServiceException.exception("cannot_appove");
        }

        // Copies every matching property from the request onto the row, nulls included, so status,
        // approve fields and modify fields come from the request. The branches below read the
        // status as copied, e.g. a request with PASSED_STATUS takes the pass path.
        BeanUtils.copyProperties(entity, customActivityApplyTable);
        // Saved before the side effects run. Because rollbackFor covers Exception, a failure in
        // any later step rolls this save back with the transaction.
        this.customActivityApplyRepository.save(customActivityApplyTable);

        if (Constants.PASSED_STATUS.equals(customActivityApplyTable.getStatus()) && customActivityApplyTable.getGroupTypeActivity() != null) {
            // 如果审核通过把 目标组别修改至账号里面, 只用审核通过和存在
            this.updateLoginGroupType(customActivityApplyTable, customActivityApplyTable.getGroupTypeActivity());
        }

        if (Constants.PASSED_STATUS.equals(customActivityApplyTable.getStatus())) {
            // 如果审核通过并且入资不为空，则进行入资操作
            if (customActivityApplyTable.getFundType() != null && customActivityApplyTable.getGiveAmount() != null) {
                // A null or non-200 gift reply throws, which skips the participant count, email
                // and push and rolls back the status change.
                this.giveAmount(customActivityApplyTable);
            }

            // 增加活动的参与人数
            this.webActivityService.updateNumber(customActivityApplyTable.getActivityId(), 1);
        }

        // 发送审核结果邮件
        this.sendEmailByApprove(entity, customActivityApplyTable);

        // 给alert投放消息
        this.pushMessage(customActivityApplyTable, entity);
    }

    /**
     * 撤销完成状态
     *
     * @param entity
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deComplete(SingleLongEntity entity) throws ServiceException {

        // Manager step that reopens a finished completion; findFirstById throws info_not_found for
        // a missing row.
        CustomActivityApplyTable customActivityApplyTable = this.findFirstById(entity.getId());
        // Allowed only for a passed apply whose completeStatus is neither APPLY_STATUS nor
        // APPLY_REAL_STATUS, meaning a completion the reviewer has already decided either way,
        // e.g. REJECTED_STATUS. A null completeStatus also passes this test.
        if (!Constants.PASSED_STATUS.equals(customActivityApplyTable.getStatus()) || Constants.APPLY_STATUS.equals(customActivityApplyTable.getCompleteStatus()) || Constants.APPLY_REAL_STATUS.equals(customActivityApplyTable.getCompleteStatus())) {
            throw ServiceException.exception("cannot_appove");
        }

        // Returns to APPLY_REAL_STATUS, the state save creates, so the customer can submit
        // completion again through applyComplete.
        customActivityApplyTable.setCompleteStatus(Constants.APPLY_REAL_STATUS);
        customActivityApplyTable.setApproveDesc(null);
        this.customActivityApplyRepository.save(customActivityApplyTable);

        // Moves the login back to the activity group, undoing the groupTypeComplete switch made by
        // complete. No modify fields are set here, so the row's existing audit values are sent
        // along.
        if (customActivityApplyTable.getGroupTypeActivity() != null) {
            // 恢复至活动组别
            this.updateLoginGroupType(customActivityApplyTable, customActivityApplyTable.getGroupTypeActivity());
        }
    }

    /**
     * 完成审核
     *
     * @param entity
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void complete(CustomActivityApplyApproveEntity entity) throws ServiceException {

        CustomActivityApplyTable customActivityApplyTable = this.findFirstById(entity.getId());
        // Only a passed apply whose completion the customer has submitted, shown by APPLY_STATUS,
        // can be finished.
        if (!Constants.PASSED_STATUS.equals(customActivityApplyTable.getStatus()) || !Constants.APPLY_STATUS.equals(customActivityApplyTable.getCompleteStatus())) {
            throw ServiceException.exception("cannot_appove");
        }

        // The reviewer's status becomes the completion result. PASSED_STATUS frees the login for
        // new applies in save and getInfo. Any other result still counts there as open, though
        // REJECTED_STATUS drops the apply from the close-function checks.
        customActivityApplyTable.setCompleteStatus(entity.getStatus());
        customActivityApplyTable.setApproveUser(entity.getApproveUser());
        customActivityApplyTable.setApproveDesc(entity.getApproveDesc());
        customActivityApplyTable.setApproveTime(entity.getApproveTime());
        customActivityApplyTable.setModifyIp(entity.getModifyIp());
        customActivityApplyTable.setModifyTime(entity.getModifyTime());
        customActivityApplyTable.setModifyUser(entity.getModifyUser());
        this.customActivityApplyRepository.save(customActivityApplyTable);

        //修改登录账号的组别
        this.updateLoginGroupType(customActivityApplyTable, customActivityApplyTable.getGroupTypeComplete());

        //发送邮件
        this.sendEmailByApprove(entity, customActivityApplyTable);

        //给alert投放消息 消息推送
        this.pushMessage(customActivityApplyTable, entity);
    }

    /**
     * 批量删除
     *
     * @param entity
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(CustomActivityApplyDeleteEntity entity) throws ServiceException {
        // Deletes the rows found for the given ids. Missing ids are skipped, and the request fails
        // only when none are found.
        List<CustomActivityApplyTable> customActivityApplyTables = this.customActivityApplyRepository.findAllByIdIn(entity.getIds());
        if (customActivityApplyTables == null || customActivityApplyTables.size() <= 0) {
            throw ServiceException.exception("info_not_found");
        }
        this.customActivityApplyRepository.delete(customActivityApplyTables);
    }

    /**
     * 编辑用户提交审核账号
     *
     * @param entity
     * @throws ServiceException
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(CustomActivityApplyUpdateEntity entity) throws ServiceException {
        CustomActivityApplyTable customActivityApplyTable = this.customActivityApplyRepository.findFirstById(entity.getId());
        if (customActivityApplyTable == null) {
            throw ServiceException.exception("info_not_found");
        }

        // Copies every matching property, nulls included, with no status check, so a row can be
        // changed at any stage of review.
        BeanUtils.copyProperties(entity, customActivityApplyTable);
        this.customActivityApplyRepository.save(customActivityApplyTable);
    }


    /**
     * 校验账户是否受到活动的影响
     *
     * @param entity
     * @throws ServiceException
     */
    @Override
    public void validatedLoginCloseFunction(CustomActivityValidatedCloseFunctionEntity entity) throws ServiceException {

        // Checks one login of one customer against its running applies and throws
        // login_pause_service when any of them closes the requested function.
        List<Integer> stas = new ArrayList<>(2);
        stas.add(Constants.PASSED_STATUS);

        // 完成状态不是拒绝也不是通过
        List<Integer> comleteStas = new ArrayList<>(2);
        comleteStas.add(Constants.REJECTED_STATUS);
        comleteStas.add(Constants.PASSED_STATUS);

        List<CustomActivityApplyTable> customActivityApplyTables = this.customActivityApplyRepository.getAllByCustomIdAndLoginAndStatusInAndCompleteStatusNotIn(entity.getCustomId(), entity.getLogin(), stas, comleteStas);
        this.validatedCloseFunction(customActivityApplyTables, entity.getCloseFunction());
    }

    /**
     * 校验账户集合
     *
     * @param entitys
     * @throws ServiceException
     */
    @Override
    public void validatedLoginsCloseFunction(List<CustomActivityValidatedCloseFunctionEntity> entitys) throws ServiceException {
        // A null or empty list passes without a query.
        if (entitys == null || entitys.size() <= 0) {
            return;
        }

        List<Integer> stas = new ArrayList<>(2);
        stas.add(Constants.PASSED_STATUS);

        // 完成状态不是拒绝也不是通过
        List<Integer> comleteStas = new ArrayList<>(2);
        comleteStas.add(Constants.REJECTED_STATUS);
        comleteStas.add(Constants.PASSED_STATUS);

        // When the same login appears twice, the later entry's function replaces the earlier one
        // in this map. The customer id on each entry isn't used in the query.
        Map<Long, String> closeFunctionMap = new HashMap<>(entitys.size());
        List<Long> logins = new ArrayList<>(entitys.size());
        for (CustomActivityValidatedCloseFunctionEntity entity : entitys) {
            logins.add(entity.getLogin());
            closeFunctionMap.put(entity.getLogin(), entity.getCloseFunction());
        }

        // One query fetches the running applies for all the logins. Each apply is then checked
        // against the function asked for its own login.
        List<CustomActivityApplyTable> customLoginTables = this.customActivityApplyRepository.getAllByLoginInAndStatusInAndCompleteStatusNotIn(logins, stas, comleteStas);
        for (CustomActivityApplyTable table : customLoginTables) {
            String closeFunction = closeFunctionMap.get(table.getLogin());
            this.validatedCloseFunction(table, closeFunction);
        }
    }

    /**
     * 校验单个客户下的单个或多个账号
     *
     * @param entity
     * @throws ServiceException
     */
    @Override
    public void validatedLoginsCloseFunction(CustomActivityValidatedLoginsCloseFunctionEntity entity) throws ServiceException {
        // Uses the same running-apply filter as the other checks, for several logins of one
        // customer and one function shared by all of them.
        List<Integer> stas = new ArrayList<>(2);
        stas.add(Constants.PASSED_STATUS);


        // 完成状态不是拒绝也不是通过
        List<Integer> comleteStas = new ArrayList<>(2);
        comleteStas.add(Constants.REJECTED_STATUS);
        comleteStas.add(Constants.PASSED_STATUS);

        List<CustomActivityApplyTable> customActivityApplyTables = this.customActivityApplyRepository.getAllByCustomIdAndLoginInAndStatusInAndCompleteStatusNotIn(entity.getCustomId(), entity.getLogins(), stas, comleteStas);
        this.validatedCloseFunction(customActivityApplyTables, entity.getCloseFunction());
    }

    /**
     * 活动列表
     *
     * @param entity
     * @return
     * @throws ServiceException
     */
    @Override
    public ResultWithPagerDto<CustomActivityApplySearchDto> searchList(CustomActivityApplySearchEntity entity) throws ServiceException {
        //查询总数
        Integer count = customActivityApplyMapper.countManagerList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        List<CustomActivityApplyView> customActivityApplyViews = this.customActivityApplyMapper.pageManagerList(entity);
        // Same rule as pageList: a positive count with no rows returns the empty page.
        if (customActivityApplyViews == null || customActivityApplyViews.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }

        //整理参数查询账户余额等信息
        List<CustomAccountLoginsEntity> customAccountLoginsEntities = new ArrayList<>(customActivityApplyViews.size());
        // One balance request item per row, carrying its login and platform.
        for (CustomActivityApplyView view : customActivityApplyViews) {
            CustomAccountLoginsEntity customAccountLoginsEntity = new CustomAccountLoginsEntity();
            customAccountLoginsEntity.setLogin(view.getLogin());
            customAccountLoginsEntity.setPlatform(view.getPlatform());
            customAccountLoginsEntities.add(customAccountLoginsEntity);
        }

        Map<String, AccountBalanceDto> dtoMap = null;
        if (customAccountLoginsEntities != null && customAccountLoginsEntities.size() > 0) {
            // The balances for the whole page come back in one remote call, as a map keyed by
            // login string.
            dtoMap = this.accountInfoFeignService.accountGetLogins(customAccountLoginsEntities);
        }

        List<CustomActivityApplySearchDto> customActivityApplySearchDtos = new ArrayList<>(customActivityApplyViews.size());
        for (CustomActivityApplyView customActivityApplyView : customActivityApplyViews) {
            CustomActivityApplySearchDto activityApplySearchDto = this.transform(customActivityApplyView);
            // Rows whose login has no balance entry, or a page where the call returned null, keep
            // the DTO without balance, equity, credit, floating or leverage.
            if (dtoMap != null) {
                AccountBalanceDto accountBalanceDto = dtoMap.get(String.valueOf(customActivityApplyView.getLogin()));
                if (accountBalanceDto != null) {
                    activityApplySearchDto.setBalance(accountBalanceDto.getBalance());
                    activityApplySearchDto.setEquity(accountBalanceDto.getEquity());
                    activityApplySearchDto.setCredit(accountBalanceDto.getCredit());
                    activityApplySearchDto.setFloating(accountBalanceDto.getFloating());
                    activityApplySearchDto.setLeverage(accountBalanceDto.getLeverage());
                }
            }

            customActivityApplySearchDtos.add(activityApplySearchDto);
        }
        return ResultWithPagerDto.success(pageDto, customActivityApplySearchDtos);
    }


    /**
     * Returns the mapper rows as they are, with no count query and no DTO mapping.
     */
    @Override
    public List<CustomActivityApplyExportView> exportList(CustomActivityApplySearchEntity entity) throws ServiceException {
        // 不查账户余额
        List<CustomActivityApplyExportView> customActivityApplyExportViews = this.customActivityApplyMapper.exportList(entity);
        return customActivityApplyExportViews;
    }

    /**
     * 活动单个
     *
     * @param id
     * @return
     */
    @Override
    public CustomActivityApplySearchDto searchSingle(Long id) throws ServiceException {
        // Reads the manager view for one id; a missing row throws info_not_found instead of
        // returning null.
        CustomActivityApplyView customActivityApplyView = this.customActivityApplyMapper.searchManagerSingle(id);
        if (customActivityApplyView == null) {
            throw ServiceException.exception("info_not_found");
        }
        return this.transform(customActivityApplyView);
    }

    /**
     * 更新登录账号组别
     *
     * @param customActivityApplyTable
     * @param groupType
     */
    private void updateLoginGroupType(CustomActivityApplyTable customActivityApplyTable, Long groupType) throws ServiceException {
        // Moves the login named on the apply to the given group and passes the apply's modify
        // fields as the audit data. The group value is sent as given.
        CustomLoginUpdateGroupTypeEntity customLoginUpdateGroupTypeEntity = new CustomLoginUpdateGroupTypeEntity();
        customLoginUpdateGroupTypeEntity.setGroupType(groupType);
        customLoginUpdateGroupTypeEntity.setLogin(customActivityApplyTable.getLogin());
        customLoginUpdateGroupTypeEntity.setModifyIp(customActivityApplyTable.getModifyIp());
        customLoginUpdateGroupTypeEntity.setModifyTime(customActivityApplyTable.getModifyTime());
        customLoginUpdateGroupTypeEntity.setModifyUser(customActivityApplyTable.getModifyUser());
        this.customLoginService.updateGroupType(customLoginUpdateGroupTypeEntity);
    }

    /**
     * 入资操作
     *
     * @param customActivityApplyTable
     * @throws Exception
     */
    private void giveAmount(CustomActivityApplyTable customActivityApplyTable) throws Exception {
        // Requests a gift to the login through the finance service, using the apply's fundType and
        // giveAmount and the activity title as the gift content.
        FinanceDepositGiveAddEntity financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
        financeDepositGiveAddEntity.setCustomId(customActivityApplyTable.getCustomId());
        financeDepositGiveAddEntity.setLogin(customActivityApplyTable.getLogin());
        financeDepositGiveAddEntity.setType(customActivityApplyTable.getFundType());
        financeDepositGiveAddEntity.setAmount(customActivityApplyTable.getGiveAmount());
        financeDepositGiveAddEntity.setGiveContent(customActivityApplyTable.getTitle());
        financeDepositGiveAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
        //入资默认币种为USD
        financeDepositGiveAddEntity.setCurrency("USD");
        financeDepositGiveAddEntity.setCreditLimit(customActivityApplyTable.getCreditLimit());

        BaseResultDto resultDto = this.financeDepositGiveFeignService.add(financeDepositGiveAddEntity);
        // A null reply fails with system_error. Any code other than 200 fails, with the reply's
        // msg used as the exception key.
        if (resultDto == null) {
            throw ServiceException.exception("system_error");
        }
        if (resultDto.getCode() != 200) {
            throw ServiceException.exception(resultDto.getMsg());
        }
    }

    /**
     * Throws login_pause_service when the apply's comma list holds the requested code exactly. For
     * example, the list "1,3" blocks "3", and through the rule below also "6" and "7", but lets
     * "2" through. Entries are compared as split, with no trimming.
     */
    private void validatedCloseFunction(CustomActivityApplyTable table, String validCloseFunction) throws ServiceException {
        if (Strings.isNullOrEmpty(table.getCloseFunctions())) {
            return;
        }

        List<String> closeFunctions = Arrays.asList(table.getCloseFunctions().split(","));
        if (closeFunctions.contains(validCloseFunction)) {
            throw ServiceException.exception("login_pause_service");
        }

        // Requests for code 6 or 7 are also blocked when code 3 is in the list.
        if ("6".equals(validCloseFunction) || "7".equals(validCloseFunction)) {
            if (closeFunctions.contains("3")) {
                throw ServiceException.exception("login_pause_service");
            }
        }
    }

    /**
     * Checks each apply in turn, and the first one that blocks throws, so later applies aren't
     * checked. The empty-list skip here repeats the one inside the single-row overload.
     */
    private void validatedCloseFunction(List<CustomActivityApplyTable> tables, String validCloseFunction) throws ServiceException {
        for (CustomActivityApplyTable customLoginTable : tables) {
            if (Strings.isNullOrEmpty(customLoginTable.getCloseFunctions())) {
                continue;
            }

            this.validatedCloseFunction(customLoginTable, validCloseFunction);
        }
    }

    /**
     * 校验账户的赠送保证金和活动的赠送保证金是否一致
     *
     * @param webActivityTable
     * @param customLoginTable
     */
    private void validatedCreditLoss(WebActivityTable webActivityTable, CustomLoginTable customLoginTable) throws ServiceException {
        // 如果活动赠送保证金为null 则不需进行判断
        if (webActivityTable.getCreditLoss() == null) {
            return;
        }

        // For example, activity 50 with a null login value writes 50 to the login. Login 30 fails
        // with login_not_allowed_activity_error, and login 50 passes with no write.
        Integer creditLoss = null;
        if (customLoginTable.getCreditLoss() == null) {
            // 如果账号爆仓保证金为null 对账户爆仓保证金进行修改
            creditLoss = webActivityTable.getCreditLoss();
        } else {
            if (!webActivityTable.getCreditLoss().equals(customLoginTable.getCreditLoss())) {
                throw ServiceException.exception("login_not_allowed_activity_error");
            }
        }

        // 如果账号的爆仓保证金为null 并且活动的赠送保证金不为null 则进行赠送保证金的修改操作
        if (customLoginTable.getCreditLoss() == null && creditLoss != null) {
            // Setting the loaded object keeps it in step with the value written through
            // updateCreditLoss below.
            customLoginTable.setCreditLoss(creditLoss);
            CustomLoginUpdateCreditLossEntity entity = new CustomLoginUpdateCreditLossEntity();
            entity.setId(customLoginTable.getId());
            entity.setCreditLoss(creditLoss);
            this.customLoginService.updateCreditLoss(entity);
        }
    }

    /**
     * Copies properties by matching names from the manager view; shared by searchList and
     * searchSingle.
     */
    private CustomActivityApplySearchDto transform(CustomActivityApplyView customActivityApplyView) {
        CustomActivityApplySearchDto customActivityApplySearchDto = new CustomActivityApplySearchDto();
        BeanUtils.copyProperties(customActivityApplyView, customActivityApplySearchDto);
        return customActivityApplySearchDto;
    }

    /**
     * Used by deComplete and complete, so a missing row fails with info_not_found before any
     * status check.
     */
    private CustomActivityApplyTable findFirstById(Long id) throws ServiceException {
        CustomActivityApplyTable customActivityApplyTable = this.customActivityApplyRepository.findFirstById(id);
        if (customActivityApplyTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        return customActivityApplyTable;
    }

    /**
     * getInfo passes 0 for every login and later sets 1 on each login that is blocked from
     * applying.
     */
    private CustomActivityApplyInfoDto transformDto(CustomLoginTable table, Integer status) {
        CustomActivityApplyInfoDto customActivityApplyInfoDto = new CustomActivityApplyInfoDto();
        customActivityApplyInfoDto.setLogin(table.getLogin());
        customActivityApplyInfoDto.setPlatform(table.getPlatform());
        customActivityApplyInfoDto.setStatus(status);
        customActivityApplyInfoDto.setType(table.getType());
        customActivityApplyInfoDto.setGroupType(table.getGroupType());
        return customActivityApplyInfoDto;
    }


    /**
     * 邮件发送
     *
     * @param entity
     * @throws ServiceException
     */
    private void sendEmailByApprove(CustomActivityApplyApproveEntity entity, CustomActivityApplyTable customActivityApplyTable) throws ServiceException {
        // A missing customer skips the email and the MQ record without an error, so approve and
        // complete still succeed.
        CustomInfoTable customInfoTable = this.customInfoRepository.getFirstById(customActivityApplyTable.getCustomId());
        // 客户不存在
        if (customInfoTable == null) {
            return;
        }

        // Both texts are taken from the request, not the row, and are resolved to Chinese or
        // English by the customer's country.
        String approveDesc = this.getApproveDesc(entity.getApproveDesc(), customInfoTable);
        String pushMessage = this.getPushMessage(entity.getPushMessageId(), customInfoTable);

        SysEmailSendEntity sysEmailSendEntity = new SysEmailSendEntity();
        Map<String, String> map = new HashMap<>(10);
        String name = CustomInfoUtil.getName(customInfoTable);//姓名
        map.put("V_NAME_V", name);//姓名
        map.put("V_DATE_TIME_V", DateUtil.formatTime());//日期时间
        map.put("V_ACTIVITY_NAME_V", customActivityApplyTable.getTitle()); //活动名
        map.put("V_APPROVE_DESC_V", approveDesc);//描述
        map.put("V_PUSH_MESSAGE_V", pushMessage);//消息


        // addIp is the customer's own modifyIp, not the reviewer's.
        sysEmailSendEntity.setAddIp(customInfoTable.getModifyIp());//客户ip
        sysEmailSendEntity.setAddTime(new Date());//发送时间
        sysEmailSendEntity.setUsers(customInfoTable.getEmail());//客户邮箱
        sysEmailSendEntity.setEmailSendEnum(EmailSendEnum.ACTIVITY_APPROVE);
        String templateName;
        // A CN country picks the Chinese template and any other country the English one;
        // getPushMessage and getApproveDesc use the same test.
        if (CountryUtil.isCN(customInfoTable.getCountry())) {
            templateName = "ACTIVITY_APPROVE_SEND_CN";
        } else {
            templateName = "ACTIVITY_APPROVE_SEND_EN";
        }

        sysEmailSendEntity.setTemplateName(templateName);
        sysEmailSendEntity.setMap(map);
        this.emailService.sendEmail(sysEmailSendEntity);

        // After sending, the same email entity and the apply's cId are put on the
        // WEB_NOTICE_PUT_RECORD queue.
        WebNoticeRecordAndEmailMqEntity mqEntity = new WebNoticeRecordAndEmailMqEntity(sysEmailSendEntity, customActivityApplyTable.getCId());
        this.mqSendService.send("WEB_NOTICE_PUT_RECORD", mqEntity);
    }


    /**
     * 生成订单号
     *
     * @return
     */
    private String getSerial() {
        String serial = GetRandom.getOrderNo("AC");
        return serial;
    }

    /**
     * 取消息正文
     *
     * @param pushMessageId
     * @return
     */
    private String getPushMessage(Long pushMessageId, CustomInfoTable customInfoTable) {
        // Returns an empty string when no id is given or no message row exists; otherwise content
        // or enContent by country.
        String pushMessage = "";
        if (pushMessageId != null) {
            SysPushMassageTable sysPushMassageTable = this.sysPushMassageRepository.getFirstById(pushMessageId);
            if (sysPushMassageTable != null) {
                if (CountryUtil.isCN(customInfoTable.getCountry())) {
                    pushMessage = sysPushMassageTable.getContent();
                } else {
                    pushMessage = sysPushMassageTable.getEnContent();
                }
            }
        }

        return pushMessage;
    }

    /**
     * Treats approveDesc as a refusal reason id. "12" with a stored reason becomes that reason's
     * localized content, and "12" with no stored reason stays "12". Non-numeric text becomes "--"
     * through the caught NumberFormatException, and null or empty input also gives "--".
     */
    private String getApproveDesc(String approveDesc, CustomInfoTable customInfoTable) {
        if (!Strings.isNullOrEmpty(approveDesc)) {
            Long reasonsRefusalId = null;
            try {
                reasonsRefusalId = Long.parseLong(approveDesc);
                if (reasonsRefusalId != null) {
                    SysReasonsRefusalTable sysReasonsRefusalTable = this.sysReasonsRefusalRepository.getFirstById(reasonsRefusalId);
                    if (sysReasonsRefusalTable != null) {
                        if (CountryUtil.isCN(customInfoTable.getCountry())) {
                            approveDesc = sysReasonsRefusalTable.getContent();
                        } else {
                            approveDesc = sysReasonsRefusalTable.getEnContent();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the lookup, repository errors included, also gives "--" and is
                // only printed.
                approveDesc = "--";
                e.printStackTrace();
            }
        } else {
            approveDesc = "--";
        }
        return approveDesc;
    }


    /**
     * Sends the request entity's matching properties, tagged with the activity approve news type,
     * to the customer by customId over the websocket push service.
     */
    private void pushMessage(CustomActivityApplyTable customActivityApplyTable, CustomActivityApplyApproveEntity entity) {
        WebSocketApproveEntity webSocketApproveEntity = new WebSocketApproveEntity();
        BeanUtils.copyProperties(entity, webSocketApproveEntity);
        webSocketApproveEntity.setNewsType(NewsConstants.NEWS_CUSTOM_APPROVE_ACTIVITY);
        WebsocketPushMessageByCustomIdEntity websocketPushMessageEntity = new WebsocketPushMessageByCustomIdEntity();
        websocketPushMessageEntity.setCustomId(customActivityApplyTable.getCustomId());
        websocketPushMessageEntity.setData(webSocketApproveEntity);
        // Push failures are printed and swallowed, so they never roll back approve or complete.
        try {
            this.pushMessageFeignService.pushMessageCustomIdNotice(websocketPushMessageEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
