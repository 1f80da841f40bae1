/*
 * Runs a welcome activity in which a customer's eligible login is moved to an activity group,
 * receives a fixed credit once sales approves, and then passes through a transform phase and a
 * realization phase. Each phase is tracked by status fields on one activity record, and a customer
 * may hold only one record in passed or applied status. Customer and manager calls start or decide
 * each phase, and three scheduled jobs sweep the rows that mapper queries return. After approval,
 * money moves as batches of finance give entries, and the entries whose callbacks are awaited
 * carry a note naming a listener queue in this class. That listener marks its balance or credit
 * status completed, and once both statuses of a phase are completed the phase is finished on the
 * login.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.AccountInfoMapper;
import com.crm.activity.dao.mapper.CustomActivityHundredMapper;
import com.crm.activity.dao.mapper.MTMapper;
import com.crm.activity.dao.repository.CustomActivityHundredRepository;
import com.crm.activity.dao.repository.CustomInfoRepository;
import com.crm.activity.service.CustomActivityHundredCommentService;
import com.crm.activity.service.CustomActivityHundredService;
import com.crm.activity.service.CustomLoginService;
import com.crm.activity.service.FinanceDepositFeignService;
import com.crm.activity.service.FinanceDepositGiveFeignService;
import com.crm.activity.service.FollowDealSubscribeFeignService;
import com.crm.activity.service.SysConfigService;
import com.crm.rely.backend.core.constant.Constants;
import com.crm.rely.backend.core.constant.FinanceGiveEnum;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.CustomActivityHundredApplyInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.CustomActivityHundredDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.CustomActivityHundredInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.comment.CustomActivityHundredCommentDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredApplyEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredSearchEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateActivationEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateGroupTypeEntity;
import com.crm.rely.backend.core.entity.custom.login.CustomLoginUpdateStatusEntity;
import com.crm.rely.backend.core.entity.finance.deposit.give.FinanceDepositGiveAddEntity;
import com.crm.rely.backend.core.entity.follow.deal.subscribe.FollowDealSubscribeActivityHundredUpdateEntity;
import com.crm.rely.backend.core.entity.follow.deal.subscribe.FollowDealUnSubscribeActivityHundredUpdateEntity;
import com.crm.rely.backend.core.entity.risk.close.trade.record.RiskCloseTradeRecordAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.FinanceDepositGiveTable;
import com.crm.rely.backend.core.pojo.table.RiskCloseTradeRecordTable;
import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredBalanceView;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredLoginView;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.CustomInfoUtil;
import com.crm.rely.backend.util.DateUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The request methods, scheduled jobs and JMS listeners all live in this one bean and call the
 * private helpers through this. The helpers change fields on the object they are given and call
 * remote services, while saving is left to the caller.
 */
@Service
public class CustomActivityHundredServiceImpl implements CustomActivityHundredService {

    private final static Logger log = Logger.getLogger(CustomActivityHundredServiceImpl.class);

    /**
     * Used in three ways: as the amountGive stored at apply and credited when sales passes, as the
     * credit deducted when a transform is decided, and as the cap on converted balance and on
     * realized credit.
     */
    private final static BigDecimal GIVE_AMOUNT = new BigDecimal(100);

    private final static int AMOUNT_ADD_DAY = 5;

    /**
     * Each name is both the note put on a finance give entry or close-trade record and the
     * destination of the listener that handles its callback, so the two sides must change
     * together.
     */
    private final static String CUSTOM_ACTIVITY_HUNDRED_TRANSFORM_BALANCE = "CUSTOM_ACTIVITY_HUNDRED.TRANSFORM_BALANCE";
    private final static String CUSTOM_ACTIVITY_HUNDRED_TRANSFORM_CREDIT = "CUSTOM_ACTIVITY_HUNDRED.TRANSFORM_CREDIT";
    private final static String CUSTOM_ACTIVITY_HUNDRED_REALIZATION_BALANCE = "CUSTOM_ACTIVITY_HUNDRED.REALIZATION_BALANCE";
    private final static String CUSTOM_ACTIVITY_HUNDRED_REALIZATION_CREDIT = "CUSTOM_ACTIVITY_HUNDRED.REALIZATION_CREDIT";
    private final static String CUSTOM_ACTIVITY_HUNDRED_CLOSE_TRADE = "CUSTOM_ACTIVITY_HUNDRED.CLOSE_TRADE";
    @Autowired
    private CustomActivityHundredRepository customActivityHundredRepository;

    @Autowired
    private CustomActivityHundredMapper customActivityHundredMapper;

    @Autowired
    private CustomLoginService customLoginService;

    @Autowired
    private CustomInfoRepository customInfoRepository;

    @Autowired
    private FinanceDepositGiveFeignService financeDepositGiveFeignService;

    @Autowired
    private FollowDealSubscribeFeignService followDealSubscribeFeignService;

    @Autowired
    private FinanceDepositFeignService financeDepositFeignService;

    @Autowired
    private AccountInfoMapper accountInfoMapper;

    @Autowired
    private SysConfigService sysConfigService;

    @Autowired
    private MqSendService mqSendService;

    @Autowired
    private MTMapper mtMapper;

    @Autowired
    private CustomActivityHundredCommentService customActivityHundredCommentService;

    /**
     * 参与活动
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void applyActivity(CustomActivityHundredAddEntity customActivityteNewEntity) throws ServiceException {


        // Only a record in passed or applied status blocks a new application. A customer whose
        // earlier record was rejected can therefore apply again.
        CustomActivityHundredInfoDto customActivityAppleInfoDto = this.getInfo(customActivityteNewEntity.getCustomId());

        if(customActivityAppleInfoDto != null){
            // The formatted text with the customer id is only logged. The thrown exception carries
            // a fixed key.
            String error = String.format("customId-%d:活动已存在申请",customActivityteNewEntity.getCustomId());
            log.info(error);
            throw ServiceException.exception("activity_apply_exist_error");
        }

        CustomInfoTable customInfoTable = customInfoRepository.getFirstById(customActivityteNewEntity.getCustomId());

        if(customInfoTable == null){
            throw ServiceException.exception("info_not_found");
        }

        // Null comes back both when the customer already participates and when the login fails the
        // eligibility rules, so both cases end as not_permit.
        CustomActivityHundredLoginView customActivityHundredLoginView = this.getActivityHundredLogin(customActivityteNewEntity.getCustomId(),customActivityteNewEntity.getLogin());

        if(customActivityHundredLoginView == null){
            throw ServiceException.exception("not_permit");
        }



        // The config is read before anything is written, so a missing or non-numeric value fails
        // the call before the record is saved.
        long groupType = this.getActivityGroupType(customActivityteNewEntity.getCustomId());


        //添加申请记录
        CustomActivityHundredTable customActivityHundredTable = new CustomActivityHundredTable();
        // Name and country come from the customer info. Login, platform, currency and the previous
        // group type come from the eligibility view, and that previous group type is kept so the
        // login can be moved back later.
        customActivityHundredTable.setCId(customInfoTable.getCId());
        customActivityHundredTable.setCustomId(customActivityteNewEntity.getCustomId());
        customActivityHundredTable.setName(CustomInfoUtil.getName(customInfoTable));
        customActivityHundredTable.setCountry(customInfoTable.getCountry());
        customActivityHundredTable.setCountryEnName(customInfoTable.getCountryEnName());
        customActivityHundredTable.setCountryName(customInfoTable.getCountryName());
        customActivityHundredTable.setLogin(customActivityHundredLoginView.getLogin());
        customActivityHundredTable.setPlatform(customActivityHundredLoginView.getPlatform());
        customActivityHundredTable.setCurrency(customActivityHundredLoginView.getCurrency());
        customActivityHundredTable.setAgentId(customInfoTable.getAgentId());
        // amountGive is the credit that salesApprove later posts, whereas the transform deduction
        // uses GIVE_AMOUNT directly.
        customActivityHundredTable.setAmountGive(GIVE_AMOUNT);
        // The record starts waiting for sales. The transform and realization flags start in the
        // open state that applyTransform and applyRealization check for, and all four money
        // statuses stay pending until a phase posts its entries.
        customActivityHundredTable.setStatus(Constants.APPLY_STATUS);
        customActivityHundredTable.setActivityStatus(Constants.APPLY_REAL_STATUS);
        customActivityHundredTable.setRealizationStatus(Constants.APPLY_REAL_STATUS);
        customActivityHundredTable.setCreditStatus(Constants.MANAGER_PENDING_STATUS);
        customActivityHundredTable.setBalanceStatus(Constants.MANAGER_PENDING_STATUS);
        customActivityHundredTable.setRealizationCreditStatus(Constants.MANAGER_PENDING_STATUS);
        customActivityHundredTable.setRealizationBalanceStatus(Constants.MANAGER_PENDING_STATUS);
        customActivityHundredTable.setOldGroupType(customActivityHundredLoginView.getGroupType());
        customActivityHundredTable.setGroupType(groupType);
        customActivityHundredTable.setAddIp(customActivityteNewEntity.getAddIp());
        customActivityHundredTable.setAddTime(customActivityteNewEntity.getAddTime());
        customActivityHundredTable.setAddUser(customActivityteNewEntity.getAddUser());

        // The record is saved before any login change, so a failure in a later call throws out of
        // this transactional method and the insert is rolled back.
        customActivityHundredRepository.save(customActivityHundredTable);

        //修改组别
        this.updateLoginGroupType(customActivityHundredTable,groupType);

        // Registers the activity login with the follow service. A null response is accepted, and
        // only a non-200 code fails.
        joinActivityUpdateFollow(customActivityHundredTable);
        // Mode 1 is applied to functions 1, 2, 3 and 6. The same list is later sent with mode 2 on
        // a sales rejection and when a transform completes.
        customLoginService.updateCloseFunctions(customActivityHundredTable.getLogin(),String.format("%s,%s,%s,%s","1","2","3","6"),1);

    }

    /**
     * The count may be null. The list is fetched only when the count is positive.
     */
    @Override
    public ResultWithPagerDto<CustomActivityHundredDto> pageList(CustomActivityHundredSearchEntity customActivityhundredSearchEntity) throws ServiceException {
        Integer count = customActivityHundredMapper.countList(customActivityhundredSearchEntity);

        // The pager is built even when count is null or zero, so the caller always gets paging
        // data, with rows only when some exist.
        PageDto pageDto = PageDto.format(customActivityhundredSearchEntity,count);

        if(count != null && count > 0){
            List<CustomActivityHundredDto> customActivityHundredDtos = this.getList(customActivityhundredSearchEntity);

            return ResultWithPagerDto.success(pageDto,customActivityHundredDtos);
        }

        return ResultWithPagerDto.success(pageDto);
    }

    /**
     * 列表
     */
    @Override
    public List<CustomActivityHundredDto> getList(CustomActivityHundredSearchEntity customActivityhundredSearchEntity) throws ServiceException {

        // The same search entity drives the count query in pageList and this row query, so filters
        // must agree between the two mapper calls.
        List<CustomActivityHundredView> customActivityHundredViews = customActivityHundredMapper.pageList(customActivityhundredSearchEntity);

        if(customActivityHundredViews != null && customActivityHundredViews.size() > 0) {
            List<CustomActivityHundredDto> customActivityHundredDtos = new ArrayList<>(customActivityHundredViews.size());

            Map<Long, List<CustomActivityHundredCommentDto>> commentMap = null;

            // When export is 1, the comment lookup is skipped, so exported rows carry no comments.
            if (customActivityhundredSearchEntity.getExport() == null || !customActivityhundredSearchEntity.getExport().equals(1)) {
                List<Long> hundredIds = new ArrayList<>(customActivityHundredViews.size());
                for (CustomActivityHundredView view : customActivityHundredViews) {
                    hundredIds.add(view.getId());
                }
                // One batched lookup covers every id on the page instead of one call per row. The
                // returned map is keyed by activity record id.
                commentMap = customActivityHundredCommentService.selectListByHundredIds(hundredIds);
            }
            for (CustomActivityHundredView customActivityHundredView : customActivityHundredViews) {
                CustomActivityHundredDto customActivityHundredDto = new CustomActivityHundredDto();
                // Same-named properties are copied from the view, so a new column reaches the DTO
                // only when both classes have a matching getter and setter.
                BeanUtils.copyProperties(customActivityHundredView, customActivityHundredDto);
                if (commentMap != null) {
                    List<CustomActivityHundredCommentDto> comments = commentMap.getOrDefault(customActivityHundredDto.getId(), null);
                    // A row without comments keeps whatever default the DTO holds instead of being
                    // given an empty list.
                    if (comments != null && comments.size() > 0) {
                        customActivityHundredDto.setComments(comments);
                    }
                }
                customActivityHundredDtos.add(customActivityHundredDto);
            }
            return customActivityHundredDtos;
        }
        // A null or empty mapper result gives a new empty list, never null.
        return new ArrayList<>();


    }

    /**
     * Returns a copy of the customer's first record in passed or applied status, or null.
     * applyActivity and isParticipateActivity read null as no active participation.
     */
    @Override
    public CustomActivityHundredInfoDto getInfo(Long customId){

        List<Integer> statusList = new ArrayList<>(2);
        statusList.add(Constants.PASSED_STATUS);
        statusList.add(Constants.APPLY_STATUS);

        CustomActivityHundredTable customActivityHundredApplyTable = customActivityHundredRepository.getFirstByCustomIdAndStatusIn(customId,statusList);

        if(customActivityHundredApplyTable != null){
            CustomActivityHundredInfoDto customActivityApplyInfoDto = new CustomActivityHundredInfoDto();
            BeanUtils.copyProperties(customActivityHundredApplyTable,customActivityApplyInfoDto);
            return customActivityApplyInfoDto;
        }

        return null;

    }

    /**
     * Keeps the customer's logins that meet the same rules as getActivityHundredLogin: no deal
     * login, a follow login, type 5 or 6, and a balance that is null or not above 0. There is no
     * participation check here, so a customer who already participates still sees matching logins.
     */
    @Override
    public List<CustomActivityHundredApplyInfoDto> activityLogin(Long customId) {
        List<CustomActivityHundredLoginView> customActivityHundredLoginViews = customActivityHundredMapper.getActivityLogin(customId);

        if(customActivityHundredLoginViews != null && customActivityHundredLoginViews.size() > 0){
            List<CustomActivityHundredApplyInfoDto> customActivityHundredApplyInfoDtos = new ArrayList<>(customActivityHundredLoginViews.size());
            for(CustomActivityHundredLoginView customActivityHundredLoginView : customActivityHundredLoginViews){
                if(customActivityHundredLoginView.getDealLogin() == null && customActivityHundredLoginView.getFollowLogin() != null
                        && (customActivityHundredLoginView.getType().equals(5) || customActivityHundredLoginView.getType().equals(6)) &&
                        (customActivityHundredLoginView.getBalance() == null || !(customActivityHundredLoginView.getBalance() > 0))){
                    CustomActivityHundredApplyInfoDto customActivityHundredApplyInfoDto = new CustomActivityHundredApplyInfoDto();

                    BeanUtils.copyProperties(customActivityHundredLoginView,customActivityHundredApplyInfoDto);

                    // A null balance passes the filter and is shown as 0, so the DTO never carries
                    // null.
                    if(customActivityHundredApplyInfoDto.getBalance() == null){
                        customActivityHundredApplyInfoDto.setBalance(0f);
                    }

                    customActivityHundredApplyInfoDtos.add(customActivityHundredApplyInfoDto);
                }
            }
            return customActivityHundredApplyInfoDtos;
        }

        return new ArrayList<>();


    }

    /**
     * 用户转余额
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void applyTransform(CustomActivityHundredApplyEntity customActivityApplyEntity) throws ServiceException {
        // Uses the same passed-or-applied lookup as getInfo. A rejected record therefore gives
        // info_not_found.
        CustomActivityHundredTable customActivityApplyTable = customActivityHundredRepository.findFirstByCustomIdAndStatusIn(customActivityApplyEntity.getCustomId(),Arrays.asList(Constants.PASSED_STATUS,Constants.APPLY_STATUS));

        if(customActivityApplyTable == null){
            throw new ServiceException("info_not_found");
        }

        // Allowed only when sales has passed the record, the transform phase is still open, and
        // now is not after activityEndTime. For example, if approval came on day 0, salesApprove
        // set that end to day 7, so a request on day 8 gets not_permit.
        if(!Constants.PASSED_STATUS.equals(customActivityApplyTable.getStatus()) || !Constants.APPLY_REAL_STATUS.equals(customActivityApplyTable.getActivityStatus()) || new Date().getTime() > customActivityApplyTable.getActivityEndTime().getTime() ){

            throw new ServiceException("not_permit");
        }

        // An applied activityStatus is what transformApprove requires. The new activityEndTime
        // becomes the start of the volume window that automaticApproveRealization counts.
        customActivityApplyTable.setActivityStatus(Constants.APPLY_STATUS);
        customActivityApplyTable.setActivityEndTime(new Date());

        customActivityHundredRepository.save(customActivityApplyTable);

        //执行申请转余额处理
        this.applyTransformHandle(customActivityApplyTable);
    }

    /**
     * 申请活动变现
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void applyRealization(CustomActivityHundredApplyEntity customActivityApplyEntity) throws ServiceException {
        // Same lookup as applyTransform: only a passed or applied record is found.
        CustomActivityHundredTable customActivityApplyTable = customActivityHundredRepository.findFirstByCustomIdAndStatusIn(customActivityApplyEntity.getCustomId(),Arrays.asList(Constants.PASSED_STATUS,Constants.APPLY_STATUS));

        if(customActivityApplyTable == null){
            throw new ServiceException("info_not_found");
        }

        // Needs the transform already approved, the realization phase still open, and now not
        // after realizationEndTime, which transformApprove set through DateUtil.operationMoth(1).
        if(!Constants.PASSED_STATUS.equals(customActivityApplyTable.getStatus()) || !Constants.PASSED_STATUS.equals(customActivityApplyTable.getActivityStatus()) || !Constants.APPLY_REAL_STATUS.equals(customActivityApplyTable.getRealizationStatus()) ||  new Date().getTime() > customActivityApplyTable.getRealizationEndTime().getTime() ){
            throw new ServiceException("not_permit");
        }


        //执行申请变现处理
        this.applyRealizationHandle(customActivityApplyTable);

        // This is set after the handle, so a failed handle leaves the record unsaved.
        // realizationEndTime is the upper end of the volume window counted in
        // automaticApproveRealization, so that window closes at the moment of this request.
        customActivityApplyTable.setRealizationEndTime(new Date());

        customActivityHundredRepository.save(customActivityApplyTable);


    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void salesApprove(CustomActivityHundredApproveEntity customActivityApproveEntity) throws Exception {
        // Looked up by id without a status filter, and the status is checked next.
        CustomActivityHundredTable customActivityApplyTable = customActivityHundredRepository.findFirstById(customActivityApproveEntity.getId());

        if(customActivityApplyTable == null){
            throw ServiceException.exception("info_not_found");
        }

        // Only an applied record can be decided, so a second call on a passed or rejected record
        // fails.
        if(!Constants.APPLY_STATUS.equals(customActivityApplyTable.getStatus())){
            throw ServiceException.exception("cannot_appove");
        }


        // Spring copies every matching property, nulls included, so the request's status and any
        // other same-named field overwrite the record. The status copied here decides the branch
        // below.
        BeanUtils.copyProperties(customActivityApproveEntity,customActivityApplyTable);

        // The seven-day window is set on every decision, rejection included. applyTransform
        // compares against its end.
        customActivityApplyTable.setActivityStartTime(new Date());
        customActivityApplyTable.setActivityEndTime(DateUtil.operationDay(customActivityApplyTable.getActivityStartTime(),7));

        // The record is saved before the credit is given. That credit entry carries no note, so no
        // listener callback follows and creditStatus stays pending.
        customActivityHundredRepository.save(customActivityApplyTable);


        // Only PASSED gives the credit. Any other status restores the saved group type and undoes
        // the follow subscription and closed functions set at apply.
        if(Constants.PASSED_STATUS.equals(customActivityApplyTable.getStatus())){
            //赠送信用
            this.giveAmount(customActivityApplyTable, Constants.MANAGER_CREDIT);
        }else{
            this.updateLoginGroupType(customActivityApplyTable,customActivityApplyTable.getOldGroupType());
            this.unsubscribeActivityFollow(customActivityApplyTable);
            customLoginService.updateCloseFunctions(customActivityApplyTable.getLogin(),String.format("%s,%s,%s,%s","1","2","3","6"),2);
        }


    }

    /**
     * 活动审批 Transform
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void transformApprove(CustomActivityHundredApproveEntity customActivityApproveEntity) throws Exception {
        // A missing row returns quietly, unlike salesApprove and delete, which throw
        // info_not_found.
        CustomActivityHundredBalanceView customActivityHundredBalanceView = customActivityHundredMapper.findSevenDayActivityTransformById(customActivityApproveEntity.getId());

        if(customActivityHundredBalanceView == null){
            return;
        }

        // Requires sales passed and a transform request pending, meaning activityStatus is applied
        // as set by applyTransformHandle.
        if( !Constants.PASSED_STATUS.equals(customActivityHundredBalanceView.getStatus()) || !Constants.APPLY_STATUS.equals(customActivityHundredBalanceView.getActivityStatus())){
            throw ServiceException.exception("not_permit");
        }

        boolean isApprove = false;

        // Only passed or rejected are accepted. Any other requested status throws system_error
        // before anything is written.
        if(Constants.PASSED_STATUS.equals(customActivityApproveEntity.getStatus())){

            isApprove = true;
            customActivityHundredBalanceView.setActivityStatus(Constants.PASSED_STATUS);

            // Only approval opens the realization phase and sets the deadline that
            // applyRealization checks.
            customActivityHundredBalanceView.setRealizationEndTime(DateUtil.operationMoth(1));
        }else if(Constants.REJECTED_STATUS.equals(customActivityApproveEntity.getStatus())){
            isApprove = false;

            customActivityHundredBalanceView.setActivityStatus(Constants.REJECTED_STATUS);
        }else{
            throw ServiceException.exception("system_error");
        }

        customActivityHundredBalanceView.setModifyTime(new Date());
        customActivityHundredBalanceView.setNote(customActivityApproveEntity.getApproveDesc());

        //余额不为0时需要处理余额
        if(customActivityHundredBalanceView.getBalance() != null && customActivityHundredBalanceView.getBalance().compareTo(0f) != 0){
            // A null or exactly zero balance means no clearing entry will be posted, so the
            // balance side is completed at once. A balance of 12.5 leaves it processing until its
            // callback arrives.
            customActivityHundredBalanceView.setBalanceStatus(Constants.MANAGER_PROCESSING_STATUS);
        }else{
            customActivityHundredBalanceView.setBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
        }

        // The credit side always waits for a callback, because giveAmountActivity puts the
        // TRANSFORM_CREDIT note on exactly one entry in both branches.
        customActivityHundredBalanceView.setCreditStatus(Constants.MANAGER_PROCESSING_STATUS);

        // The row is written before the finance call, so if posting throws, this transactional
        // method rolls the update back.
        customActivityHundredMapper.updateTransform(customActivityHundredBalanceView);


        // At this point the credit status is still processing, so this returns at its first check
        // and completion is left to the listener callbacks.
        this.applyTransformComplete(customActivityHundredBalanceView);

        // Posts the deduction, balance clearing and conversion entries. Its status settings match
        // the ones already stored above.
        this.giveAmountActivity(customActivityHundredBalanceView,isApprove);




    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delete(CustomActivityHundredDeleteEntity customActivityApplyDeleteEntity) throws ServiceException {
        // Ids that match no record are ignored, and only a request where none match fails.
        // Deletion is not limited by status.
        List<CustomActivityHundredTable> customActivityApplyTables = customActivityHundredRepository.findAllByIdIn(customActivityApplyDeleteEntity.getIds());

        if(customActivityApplyTables == null || customActivityApplyTables.size() <= 0){
            throw ServiceException.exception("info_not_found");
        }

        customActivityHundredRepository.delete(customActivityApplyTables);
    }

    @Override
    public CustomActivityHundredDto searchSingle(Long id) throws ServiceException {
        // Looked up by id with no status filter and returned as a plain property copy.
        CustomActivityHundredTable customActivityApplyTable = customActivityHundredRepository.getFirstById(id);

        if(customActivityApplyTable == null){
            throw ServiceException.exception("info_not_found");
        }

        return transform(customActivityApplyTable);

    }

    /**
     * True while the customer holds a passed or applied record. A rejected record counts as not
     * participating.
     */
    @Override
    public boolean isParticipateActivity(Long customId) {

        CustomActivityHundredInfoDto customActivityAppleInfoDto = this.getInfo(customId);

        return customActivityAppleInfoDto != null;
    }

    /**
     * Eligibility check used by applyActivity: it returns the single permitted login view, or null
     * when the customer already participates or the login fails the rules below.
     */
    @Override
    public CustomActivityHundredLoginView getActivityHundredLogin(Long customId, Long login) {
        if(this.isParticipateActivity(customId)){
            return null;
        }

        // selectPermit must return exactly one row for the customer and login. Zero rows and
        // several rows both give null.
        List<CustomActivityHundredLoginView> customActivityHundredLoginViews = customActivityHundredMapper.selectPermit(customId,login);

        if(customActivityHundredLoginViews == null || customActivityHundredLoginViews.size() != 1){
            return null;
        }

        CustomActivityHundredLoginView customActivityHundredLoginView = customActivityHundredLoginViews.get(0);

        //已绑定交易账号、未绑定跟单账号、类型不是5或6、或者余额大于0时不参与活动
        if(customActivityHundredLoginView.getDealLogin() != null  || customActivityHundredLoginView.getFollowLogin() == null   || !(customActivityHundredLoginView.getType().equals(5) || customActivityHundredLoginView.getType().equals(6)) ||  (customActivityHundredLoginView.getBalance() != null && customActivityHundredLoginView.getBalance() > 0)){
            return null;
        }

        return customActivityHundredLoginView;
    }

    /**
     * 七日转余额自动转余额
     */
    @Scheduled(fixedDelay = 60000)
    public void automaticApplyTransform() throws ServiceException {

        // Each row has its own catch, so a failing remote call is logged and the remaining rows
        // still run. The row is written only after applyTransformHandle succeeds.
        List<CustomActivityHundredBalanceView> customActivityHundredBalanceViews = customActivityHundredMapper.findSevenDayActivityEnd();

        // Because of fixedDelay, the next run starts 60000 ms after this one returns, so runs do
        // not overlap.
        if(customActivityHundredBalanceViews == null || customActivityHundredBalanceViews.size() <= 0){
            return;
        }

        for(CustomActivityHundredBalanceView customActivityHundredBalanceView : customActivityHundredBalanceViews){
            try {
                // The view is passed where a CustomActivityHundredTable is expected, so the
                // handle's field changes land on the view and updateTransform writes them.
                // activityEndTime is not reset here, unlike in applyTransform.
                this.applyTransformHandle(customActivityHundredBalanceView);

                customActivityHundredMapper.updateTransform(customActivityHundredBalanceView);
            }catch (Exception e){
                log.error(e.getMessage());
            }
        }
    }


    @Scheduled(fixedDelay = 60000)
    public void automaticApplyRealization() throws ServiceException {

        // Rows from findOneMonthRealizationEnd get the same handle as applyRealization, but
        // realizationEndTime stays as the mapper returned it.
        List<CustomActivityHundredBalanceView> customActivityHundredBalanceViews = customActivityHundredMapper.findOneMonthRealizationEnd();

        if(customActivityHundredBalanceViews == null || customActivityHundredBalanceViews.size() <= 0){
            return;
        }

        for(CustomActivityHundredBalanceView customActivityHundredBalanceView : customActivityHundredBalanceViews){
            try {
                // A failure on one row is logged and the loop moves on. That row's update is
                // skipped.
                this.applyRealizationHandle(customActivityHundredBalanceView);

                customActivityHundredMapper.updateRealization(customActivityHundredBalanceView);
            }catch (Exception e){
                log.error(e.getMessage());
            }
        }
    }

    @Scheduled(fixedDelay = 60000)
    public void automaticApproveRealization() throws Exception {

        List<CustomActivityHundredBalanceView> customActivityHundredBalanceViews = customActivityHundredMapper.findOneMonthRealization();

        if(customActivityHundredBalanceViews == null || customActivityHundredBalanceViews.size() <= 0){
            return;
        }

        for(CustomActivityHundredBalanceView customActivityHundredBalanceView : customActivityHundredBalanceViews){
            try {
                // A null credit counts as 0, so both the realization amount and the deduction
                // posted below are 0.
                if(customActivityHundredBalanceView.getCredit() == null){
                    customActivityHundredBalanceView.setCredit(0f);
                }

                //大于100的话 变现100
                if(customActivityHundredBalanceView.getCredit() != null && customActivityHundredBalanceView.getCredit() > GIVE_AMOUNT.floatValue()){
                    // A credit strictly above GIVE_AMOUNT is capped. For example, credit 130.25
                    // realizes 100, and credit exactly 100 falls to the else branch and realizes
                    // 100.
                    customActivityHundredBalanceView.setRealizationAmount(new BigDecimal(GIVE_AMOUNT.intValue()));
                }else{
                    // The Float goes through toString, so credit 42.5 becomes a BigDecimal of 42.5
                    // instead of the float's binary expansion.
                    customActivityHundredBalanceView.setRealizationAmount(new BigDecimal(customActivityHundredBalanceView.getCredit().toString()));
                }


                //最小必要条件是否满足
                Integer volume = mtMapper.getMt4LoginLot(customActivityHundredBalanceView.getLogin(),customActivityHundredBalanceView.getActivityEndTime(),customActivityHundredBalanceView.getRealizationEndTime());

                // Volume is counted between activityEndTime and realizationEndTime. A null result
                // or one below 10 rejects the realization.
                boolean isApprove = true;
                if(volume == null || volume.compareTo(10) < 0){
                    isApprove = false;

                    customActivityHundredBalanceView.setRealizationStatus(Constants.REJECTED_STATUS);
                }

                if(isApprove){
                    customActivityHundredBalanceView.setRealizationStatus(Constants.PASSED_STATUS);

                }else{
                    customActivityHundredBalanceView.setRealizationStatus(Constants.REJECTED_STATUS);
                }

                //查看客户充值是否满足活动条件
                if(isApprove){
                    // The deposit check runs only when volume passed. A null or non-200 response
                    // throws, the catch logs it, and this row gets no give entries and no update
                    // on this run.
                    SingleLongEntity singleLongEntity = new SingleLongEntity();
                    singleLongEntity.setId(customActivityHundredBalanceView.getCustomId());
                    BaseResultDto baseResultDto = financeDepositFeignService.getSuccessBooleanByActivity(singleLongEntity);

                    if(baseResultDto == null || baseResultDto.getCode() != 200){
                        throw ServiceException.exception("getSuccessBooleanByActivity error:" + JSON.toJSONString(baseResultDto));
                    }

                    // Only data equal to Boolean false rejects; any other value marks the
                    // realization passed.
                    if(baseResultDto.getData().equals(false)){
                        isApprove = false;

                        customActivityHundredBalanceView.setRealizationStatus(Constants.REJECTED_STATUS);
                    }else{
                        isApprove = true;

                        customActivityHundredBalanceView.setRealizationStatus(Constants.PASSED_STATUS);
                    }
                }

                // Give entries first: they set the realization statuses to processing.
                // applyRealizationComplete then returns early unless both are already completed,
                // and the callbacks finish the phase. updateRealization then stores these
                // statuses, except one a callback has already completed.
                this.giveAmountRealization(customActivityHundredBalanceView,isApprove);

                this.applyRealizationComplete(customActivityHundredBalanceView);

                customActivityHundredMapper.updateRealization(customActivityHundredBalanceView);
            }catch (Exception e){
                // The log keeps only the exception message, and the loop continues with the next
                // row.
                log.error(e.getMessage());
            }
        }
    }

    /**
     * The customer's passed record is found by customId. Marks balance completed, then tries
     * completion, which waits for the credit callback as well.
     */
    @JmsListener(destination = CUSTOM_ACTIVITY_HUNDRED_TRANSFORM_BALANCE)
    @Transactional
    public void transformBalance(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_HUNDRED_TRANSFORM_BALANCE,content:%s",content));

        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);

        if(callbackEntity == null){

            log.error("CUSTOM_ACTIVITY_HUNDRED_TRANSFORM_BALANCE,callbackEntity is null");
            return;
        }

        // Only a passed record is looked up. If none exists, the callback is logged and dropped
        // without an exception.
        CustomActivityHundredTable customActivityHundredTable = customActivityHundredRepository.findFirstByCustomIdAndStatusIn(callbackEntity.getCustomId(),Arrays.asList(Constants.PASSED_STATUS));

        if(customActivityHundredTable == null){

            log.error("CUSTOM_ACTIVITY_HUNDRED_TRANSFORM_BALANCE,customActivityHundredTable is null");
            return;
        }

        customActivityHundredTable.setBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);

        customActivityHundredRepository.save(customActivityHundredTable);

        this.applyTransformComplete(customActivityHundredTable);
    }

    /**
     * Credit counterpart of transformBalance: whichever of the two callbacks arrives second finds
     * both statuses completed and finishes the transform. With a zero balance, the balance side
     * was completed at approval, so this callback alone finishes it.
     */
    @JmsListener(destination = CUSTOM_ACTIVITY_HUNDRED_TRANSFORM_CREDIT)
    @Transactional
    public void transformCredit(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_HUNDRED_TRANSFORM_CREDIT,content:%s",content));

        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);

        if(callbackEntity == null){

            log.error("CUSTOM_ACTIVITY_HUNDRED_TRANSFORM_CREDIT,callbackEntity is null");
            return;
        }

        CustomActivityHundredTable customActivityHundredTable = customActivityHundredRepository.findFirstByCustomIdAndStatusIn(callbackEntity.getCustomId(),Arrays.asList(Constants.PASSED_STATUS));

        if(customActivityHundredTable == null){

            log.error("CUSTOM_ACTIVITY_HUNDRED_TRANSFORM_CREDIT,customActivityHundredTable is null");
            return;
        }

        customActivityHundredTable.setCreditStatus(Constants.MANAGER_COMPLETED_STATUS);

        customActivityHundredRepository.save(customActivityHundredTable);

        this.applyTransformComplete(customActivityHundredTable);
    }

    /**
     * Marks the realization balance entry done. Completion also needs realizationCreditStatus
     * completed, after which the login's valid flag is set back to 1.
     */
    @JmsListener(destination = CUSTOM_ACTIVITY_HUNDRED_REALIZATION_BALANCE)
    @Transactional
    public void realizationBalance(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_BALANCE,content:%s",content));

        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);

        if(callbackEntity == null){

            log.error("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_BALANCE,callbackEntity is null");
            return;
        }

        CustomActivityHundredTable customActivityHundredTable = customActivityHundredRepository.findFirstByCustomIdAndStatusIn(callbackEntity.getCustomId(),Arrays.asList(Constants.PASSED_STATUS));

        if(customActivityHundredTable == null){

            log.error("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_BALANCE,customActivityHundredTable is null");
            return;
        }

        customActivityHundredTable.setRealizationBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);

        customActivityHundredRepository.save(customActivityHundredTable);

        this.applyRealizationComplete(customActivityHundredTable);
    }

    /**
     * On a rejected realization no balance entry is posted and realizationBalanceStatus is already
     * completed, so this callback alone finishes the phase.
     */
    @JmsListener(destination = CUSTOM_ACTIVITY_HUNDRED_REALIZATION_CREDIT)
    @Transactional
    public void realizationCredit(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_CREDIT,content:%s",content));

        FinanceDepositGiveTable callbackEntity = JSON.parseObject(content, FinanceDepositGiveTable.class);

        if(callbackEntity == null){

            log.error("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_CREDIT,callbackEntity is null");
            return;
        }

        CustomActivityHundredTable customActivityHundredTable = customActivityHundredRepository.findFirstByCustomIdAndStatusIn(callbackEntity.getCustomId(),Arrays.asList(Constants.PASSED_STATUS));

        if(customActivityHundredTable == null){

            log.error("CUSTOM_ACTIVITY_HUNDRED_REALIZATION_CREDIT,customActivityHundredTable is null");
            return;
        }

        customActivityHundredTable.setRealizationCreditStatus(Constants.MANAGER_COMPLETED_STATUS);

        customActivityHundredRepository.save(customActivityHundredTable);

        this.applyRealizationComplete(customActivityHundredTable);
    }

    /**
     * Listens on the destination named in mqCloseTrade's note. The record is found by login alone
     * with no status filter, and only closeTradeStatus is changed.
     */
    @Transactional
    @JmsListener(destination = CUSTOM_ACTIVITY_HUNDRED_CLOSE_TRADE)
    public void closeTrade(String content) throws Exception {
        RiskCloseTradeRecordTable riskCloseTradeRecordTable = JSON.parseObject(content,RiskCloseTradeRecordTable.class);

        if(riskCloseTradeRecordTable == null){
            log.error(String.format("CUSTOM_ACTIVITY_HUNDRED_CLOSE_TRADE,content:%s",content));

            return;
        }

        // A login with no activity record is logged with the raw content and ignored.
        CustomActivityHundredTable customActivityHundredTable = customActivityHundredRepository.findFirstByLogin(riskCloseTradeRecordTable.getLogin());

        if(customActivityHundredTable == null){
            log.error(String.format("CUSTOM_ACTIVITY_HUNDRED_CLOSE_TRADE,content:%s",content));
            return;
        }

        customActivityHundredTable.setCloseTradeStatus(Constants.MANAGER_COMPLETED_STATUS);

        customActivityHundredRepository.save(customActivityHundredTable);
    }

    /**
     * 赠送金额
     */
    private void giveAmount(CustomActivityHundredTable customActivityHundredTable,int giveType) throws ServiceException {
        // Builds a single credit entry for the record's stored amountGive. It has no note, so no
        // listener callback is tied to it.
        FinanceDepositGiveAddEntity financeDepositGiveAddEntity = new FinanceDepositGiveAddEntity();
        financeDepositGiveAddEntity.setCustomId(customActivityHundredTable.getCustomId());
        financeDepositGiveAddEntity.setLogin(customActivityHundredTable.getLogin());
        financeDepositGiveAddEntity.setType(giveType);
        financeDepositGiveAddEntity.setAmount(customActivityHundredTable.getAmountGive());
        financeDepositGiveAddEntity.setGiveContent("迎新活动100赠金，审核通过赠送");

        this.giveAmount(financeDepositGiveAddEntity);
    }

    /**
     * 赠送金额
     */
    private void giveAmountActivity(CustomActivityHundredBalanceView customActivityHundredBalanceView,boolean isApprove) throws ServiceException {

        // Entries are built in the order deduction, balance clearing, conversion and posted in one
        // batch. Three is the most the list can hold.
        List<FinanceDepositGiveAddEntity> financeDepositGiveAddEntities = new ArrayList<>(3);

        //扣除赠送的信用
        FinanceDepositGiveAddEntity financeDepositGiveAddEntityCustomCredit = new FinanceDepositGiveAddEntity();
        financeDepositGiveAddEntityCustomCredit.setCustomId(customActivityHundredBalanceView.getCustomId());
        financeDepositGiveAddEntityCustomCredit.setLogin(customActivityHundredBalanceView.getLogin());
        financeDepositGiveAddEntityCustomCredit.setType(Constants.MANAGER_CREDIT);
        // The full GIVE_AMOUNT is deducted whatever amountGive the record stores, and on both
        // approval and rejection.
        financeDepositGiveAddEntityCustomCredit.setAmount(GIVE_AMOUNT.negate());
        financeDepositGiveAddEntityCustomCredit.setGiveContent(String.format("(%d)迎新活动100赠金扣除",customActivityHundredBalanceView.getLogin()));

        financeDepositGiveAddEntities.add(financeDepositGiveAddEntityCustomCredit);

        // Null or exactly 0 skips the clearing entry, which must match the completed balanceStatus
        // that transformApprove stored, or no balance callback would arrive.
        if(customActivityHundredBalanceView.getBalance() != null && customActivityHundredBalanceView.getBalance().compareTo(0f) != 0){
            //默认抹平余额
            FinanceDepositGiveAddEntity financeDepositGiveAddEntityCustomBalance = new FinanceDepositGiveAddEntity();
            financeDepositGiveAddEntityCustomBalance.setCustomId(customActivityHundredBalanceView.getCustomId());
            financeDepositGiveAddEntityCustomBalance.setLogin(customActivityHundredBalanceView.getLogin());
            financeDepositGiveAddEntityCustomBalance.setType(Constants.MANAGER_BALANCE);
            // The balance is negated so the entry clears it. For example, a balance of 37.5 posts
            // -37.5.
            financeDepositGiveAddEntityCustomBalance.setAmount(new BigDecimal(customActivityHundredBalanceView.getBalance().toString()).negate());
            financeDepositGiveAddEntityCustomBalance.setGiveContent(String.format("(%d)迎新活动100赠金,平衡余额，balance：%.2f",customActivityHundredBalanceView.getLogin(),financeDepositGiveAddEntityCustomBalance.getAmount().doubleValue()));
            financeDepositGiveAddEntityCustomBalance.setNote(CUSTOM_ACTIVITY_HUNDRED_TRANSFORM_BALANCE);

            financeDepositGiveAddEntities.add(financeDepositGiveAddEntityCustomBalance);

            customActivityHundredBalanceView.setBalanceStatus(Constants.MANAGER_PROCESSING_STATUS);
        }else{
            customActivityHundredBalanceView.setBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);
        }


        //审核通过 余额转为信用
        if(isApprove){
            // On approval the cleared balance comes back as credit, capped at GIVE_AMOUNT, and its
            // callback completes creditStatus.
            FinanceDepositGiveAddEntity financeDepositGiveAddEntityBalance = new FinanceDepositGiveAddEntity();
            financeDepositGiveAddEntityBalance.setCustomId(customActivityHundredBalanceView.getCustomId());
            financeDepositGiveAddEntityBalance.setLogin(customActivityHundredBalanceView.getLogin());
            financeDepositGiveAddEntityBalance.setType(Constants.MANAGER_CREDIT);

            // Strictly above 100 gives 100. For example, a balance of 250 gives 100 and a balance
            // of 37.5 gives 37.5.
            if(customActivityHundredBalanceView.getBalance() > GIVE_AMOUNT.floatValue()){
                financeDepositGiveAddEntityBalance.setAmount(new BigDecimal(GIVE_AMOUNT.intValue()));
            }else{
                financeDepositGiveAddEntityBalance.setAmount(new BigDecimal(customActivityHundredBalanceView.getBalance().toString()));
            }

            financeDepositGiveAddEntityBalance.setGiveContent(String.format("(%d)迎新活动100赠金,余额转为信用,balance:%.2f",customActivityHundredBalanceView.getLogin(),financeDepositGiveAddEntityBalance.getAmount().doubleValue()));
            financeDepositGiveAddEntityBalance.setNote(CUSTOM_ACTIVITY_HUNDRED_TRANSFORM_CREDIT);

            financeDepositGiveAddEntities.add(financeDepositGiveAddEntityBalance);

            customActivityHundredBalanceView.setCreditStatus(Constants.MANAGER_PROCESSING_STATUS);
        }else{
            // On rejection there is no conversion entry, so the deduction entry takes the credit
            // note and its callback completes creditStatus.
            customActivityHundredBalanceView.setCreditStatus(Constants.MANAGER_PROCESSING_STATUS);

            financeDepositGiveAddEntityCustomCredit.setNote(CUSTOM_ACTIVITY_HUNDRED_TRANSFORM_CREDIT);
        }

        // A batch failure throws, so the caller's transaction rolls back the status update it has
        // written.
        this.giveAmount(financeDepositGiveAddEntities);
    }

    /**
     * 赠送金额
     */
    private void giveAmountRealization(CustomActivityHundredBalanceView customActivityHundredBalanceView,boolean isApprove) throws ServiceException {

        // Holds at most two entries: the full current credit deducted and, on approval, the capped
        // realizationAmount added as balance.
        List<FinanceDepositGiveAddEntity> financeDepositGiveAddEntities = new ArrayList<>(2);

        //扣除信用
        FinanceDepositGiveAddEntity financeDepositGiveAddEntityCustomCredit = new FinanceDepositGiveAddEntity();
        financeDepositGiveAddEntityCustomCredit.setCustomId(customActivityHundredBalanceView.getCustomId());
        financeDepositGiveAddEntityCustomCredit.setLogin(customActivityHundredBalanceView.getLogin());
        financeDepositGiveAddEntityCustomCredit.setType(Constants.MANAGER_CREDIT);
        // The whole current credit is removed even when it is above the realized amount. For
        // example, credit 130.25 deducts 130.25 and, if approved, adds 100 to balance.
        financeDepositGiveAddEntityCustomCredit.setAmount(new BigDecimal(customActivityHundredBalanceView.getCredit().toString()).negate());
        financeDepositGiveAddEntityCustomCredit.setGiveContent(String.format("(%d)迎新活动100变现扣除信用:%.2f",customActivityHundredBalanceView.getLogin(),customActivityHundredBalanceView.getCredit()));
        financeDepositGiveAddEntityCustomCredit.setNote(CUSTOM_ACTIVITY_HUNDRED_REALIZATION_CREDIT);

        financeDepositGiveAddEntities.add(financeDepositGiveAddEntityCustomCredit);

        customActivityHundredBalanceView.setRealizationCreditStatus(Constants.MANAGER_PROCESSING_STATUS);

        //审核通过时信用转为余额
        if(!isApprove){
            // When rejected, nothing is added to balance, so that side is completed at once and
            // only the credit callback is awaited.
            customActivityHundredBalanceView.setRealizationBalanceStatus(Constants.MANAGER_COMPLETED_STATUS);

        }else{
            FinanceDepositGiveAddEntity financeDepositGiveAddEntityCustomBalance = new FinanceDepositGiveAddEntity();
            financeDepositGiveAddEntityCustomBalance.setCustomId(customActivityHundredBalanceView.getCustomId());
            financeDepositGiveAddEntityCustomBalance.setLogin(customActivityHundredBalanceView.getLogin());
            financeDepositGiveAddEntityCustomBalance.setType(Constants.MANAGER_BALANCE);

            // realizationAmount was set by automaticApproveRealization before this call and is
            // used as it stands.
            financeDepositGiveAddEntityCustomBalance.setAmount(customActivityHundredBalanceView.getRealizationAmount());

            financeDepositGiveAddEntityCustomBalance.setGiveContent(String.format("(%d)迎新活动100赠金变现,信用转为余额,balance:%.2f",customActivityHundredBalanceView.getLogin(),financeDepositGiveAddEntityCustomBalance.getAmount().doubleValue()));
            financeDepositGiveAddEntityCustomBalance.setNote(CUSTOM_ACTIVITY_HUNDRED_REALIZATION_BALANCE);

            financeDepositGiveAddEntities.add(financeDepositGiveAddEntityCustomBalance);

            customActivityHundredBalanceView.setRealizationBalanceStatus(Constants.MANAGER_PROCESSING_STATUS);
        }

        this.giveAmount(financeDepositGiveAddEntities);
    }

    /**
     * 赠送金额
     */
    private void giveAmount(FinanceDepositGiveAddEntity customActivityApplyAddEntity) throws ServiceException {

        //赠金来源迎新
        customActivityApplyAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
        //默认赠送USD
        customActivityApplyAddEntity.setCurrency("USD");
        // Every entry sent from this class has its credit limit cleared and is given the ACTIVITY
        // source and USD currency.
        customActivityApplyAddEntity.setCreditLimit(null);

        // A null response and a non-200 code both throw. The non-200 case uses the response
        // message as the exception key.
        BaseResultDto baseResultDto = financeDepositGiveFeignService.add(customActivityApplyAddEntity);

        if(baseResultDto == null){
            throw ServiceException.exception("system_error");
        }

        if(baseResultDto.getCode() != 200){
            throw ServiceException.exception(baseResultDto.getMsg());
        }
    }

    /**
     * Batch form with the same defaults on each entry, followed by one adds call, so a failed
     * response leaves the whole batch unaccepted from this side.
     */
    private void giveAmount(List<FinanceDepositGiveAddEntity> customActivityApplyAddEntities) throws ServiceException {

        for(FinanceDepositGiveAddEntity customActivityApplyAddEntity : customActivityApplyAddEntities){
            //赠金来源迎新
            customActivityApplyAddEntity.setGiveSource(FinanceGiveEnum.ACTIVITY);
            //默认赠送USD
            customActivityApplyAddEntity.setCurrency("USD");
            customActivityApplyAddEntity.setCreditLimit(null);
        }


        // A null or non-200 response is logged as JSON and thrown as system_error.
        BaseResultDto baseResultDto = financeDepositGiveFeignService.adds(customActivityApplyAddEntities);

        if(baseResultDto == null || baseResultDto.getCode() != 200){
            log.error("/finance/deposit/give/activity/adds error:" + JSON.toJSONString(baseResultDto));
            throw ServiceException.exception("system_error");
        }

        if(baseResultDto.getCode() != 200){
            throw ServiceException.exception(baseResultDto.getMsg());
        }
    }

    /**
     * Moves the login to the given group type, passing the record's modify ip, time and user as
     * the audit fields of the update.
     */
    private void updateLoginGroupType(CustomActivityHundredTable customActivityHundredTable,Long groupType) throws ServiceException {
        CustomLoginUpdateGroupTypeEntity customLoginUpdateGroupTypeEntity = new CustomLoginUpdateGroupTypeEntity();
        customLoginUpdateGroupTypeEntity.setGroupType(groupType);
        customLoginUpdateGroupTypeEntity.setLogin(customActivityHundredTable.getLogin());
        customLoginUpdateGroupTypeEntity.setModifyIp(customActivityHundredTable.getModifyIp());
        customLoginUpdateGroupTypeEntity.setModifyTime(customActivityHundredTable.getModifyTime());
        customLoginUpdateGroupTypeEntity.setModifyUser(customActivityHundredTable.getModifyUser());

        customLoginService.updateGroupType(customLoginUpdateGroupTypeEntity);
    }


    private CustomActivityHundredDto transform(CustomActivityHundredTable customActivityHundredTable){
        CustomActivityHundredDto customActivityHundredDto = new CustomActivityHundredDto();

        BeanUtils.copyProperties(customActivityHundredTable,customActivityHundredDto);

        return customActivityHundredDto;
    }


    /**
     * 参与活动订阅
     */
    private void joinActivityUpdateFollow(CustomActivityHundredTable customActivityHundredTable) throws ServiceException {
        FollowDealSubscribeActivityHundredUpdateEntity followDealSubscribeActivityHundredUpdateEntity = new FollowDealSubscribeActivityHundredUpdateEntity();
        followDealSubscribeActivityHundredUpdateEntity.setFollowLogin(customActivityHundredTable.getLogin());
        followDealSubscribeActivityHundredUpdateEntity.setDistributionValid(0);
        followDealSubscribeActivityHundredUpdateEntity.setShow(0);
        followDealSubscribeActivityHundredUpdateEntity.setEndValid(0);
        followDealSubscribeActivityHundredUpdateEntity.setId(0L);

        BaseResultDto baseResultDto = followDealSubscribeFeignService.activityUpdate(followDealSubscribeActivityHundredUpdateEntity);

        // Only a non-null response whose code is not 200 fails. A null response counts as success
        // here, unlike in giveAmount.
        if(baseResultDto != null && baseResultDto.getCode() != 200){
            throw new ServiceException("system_error");
        }

    }

    /**
     * 取消参与活动订阅
     */
    private void unsubscribeActivityFollow(CustomActivityHundredTable customActivityHundredTable) throws ServiceException {
        FollowDealUnSubscribeActivityHundredUpdateEntity followDealUnSubscribeActivityHundredUpdateEntity = new FollowDealUnSubscribeActivityHundredUpdateEntity();
        followDealUnSubscribeActivityHundredUpdateEntity.setLogin(customActivityHundredTable.getLogin());
        followDealUnSubscribeActivityHundredUpdateEntity.setEndValid(0);

        BaseResultDto baseResultDto = followDealSubscribeFeignService.activityUnsubscribe(followDealUnSubscribeActivityHundredUpdateEntity);

        // Uses the same null-tolerant response check as joinActivityUpdateFollow.
        if(baseResultDto != null && baseResultDto.getCode() != 200){
            throw new ServiceException("system_error");
        }

    }

    /**
     * 获取活动组别
     */
    private long getActivityGroupType(Long customId) throws ServiceException {
        //迎新组id
        SysConfigTable sysConfigTable = sysConfigService.getByCode("ACTIVITY_HUNDRED_GROUP_TYPE");

        // A missing config row is logged at info level and thrown as system_error.
        if(sysConfigTable == null){
            String error = String.format("customId-%d:ACTIVITY_HUNDRED_GROUP_TYPE is null",customId);

            log.info(error);

            throw ServiceException.exception("system_error");
        }

        try{
            // Long.parseLong throws for a null or non-numeric value, and the catch turns that into
            // system_error. For example, "42" gives group type 42.
            return Long.parseLong(sysConfigTable.getValue());
        }catch (Exception e){
            String error = String.format("customId-%d:ACTIVITY_HUNDRED_GROUP_TYPE value is null",customId);

            log.error(error);

            throw ServiceException.exception("system_error");
        }
    }

    /**
     * 发送平仓消息
     */
    private void mqCloseTrade(CustomActivityHundredTable customActivityhundredTable) throws ServiceException {
        RiskCloseTradeRecordAddEntity riskCloseTradeRecordAddEntity = new RiskCloseTradeRecordAddEntity();
        riskCloseTradeRecordAddEntity.setLogin(customActivityhundredTable.getLogin());
        riskCloseTradeRecordAddEntity.setPlatform(customActivityhundredTable.getPlatform());
        riskCloseTradeRecordAddEntity.setNote(CUSTOM_ACTIVITY_HUNDRED_CLOSE_TRADE);

        // Sends the close request to RISK_CLOSE_TRADE_RECORD with 30 * 1000 as the third argument.
        // The note names the destination that closeTrade listens on.
        mqSendService.send("RISK_CLOSE_TRADE_RECORD", JSON.toJSONString(riskCloseTradeRecordAddEntity), 30 * 1000);
    }

    /**
     * 修改账号可用状态
     */
    private void closeLoginValid(CustomActivityHundredTable customActivityHundredTable,int valid) throws ServiceException {

        // Sends loginStatus 0 and the given valid flag for this single login. This class passes 0
        // when a phase is requested and 1 when a rejected transform or any realization completes.
        CustomLoginUpdateStatusEntity customLoginUpdateStatusEntity = new CustomLoginUpdateStatusEntity();

        List<Long> logins = new ArrayList<>(1);
        logins.add(customActivityHundredTable.getLogin());

        customLoginUpdateStatusEntity.setLogins(logins);
        customLoginUpdateStatusEntity.setLoginStatus(0);
        customLoginUpdateStatusEntity.setValid(valid);

        customLoginService.update(customLoginUpdateStatusEntity);
    }

    /**
     * 设置最小金额
     */
    private void setQuotaAmount(CustomActivityHundredTable customActivityHundredTable) throws ServiceException {

        // Sets activation to 0, the cumulative amount to zero and the quota amount to 10.
        // applyTransformComplete uses this on a passed transform instead of setting valid back to
        // 1.
        CustomLoginUpdateActivationEntity customLoginUpdateActivationEntity = new CustomLoginUpdateActivationEntity();
        customLoginUpdateActivationEntity.setLogin(customActivityHundredTable.getLogin());
        customLoginUpdateActivationEntity.setActivation(0);
        customLoginUpdateActivationEntity.setCumulativeAmount(BigDecimal.ZERO);
        customLoginUpdateActivationEntity.setQuotaAmount(new BigDecimal(10));

        customLoginService.update(customLoginUpdateActivationEntity);
    }

    /**
     * 申请转余额处理
     */
    private void applyTransformHandle(CustomActivityHundredTable customActivityHundredTable) throws ServiceException {
        // Shared by applyTransform and automaticApplyTransform. It changes fields on the given
        // object, which the caller then saves.
        customActivityHundredTable.setActivityStatus(Constants.APPLY_STATUS);

        customActivityHundredTable.setModifyTime(new Date());

        // closeTradeStatus goes to processing here, and only the closeTrade listener sets it to
        // completed.
        customActivityHundredTable.setCloseTradeStatus(Constants.MANAGER_PROCESSING_STATUS);

        //取消订阅
        unsubscribeActivityFollow(customActivityHundredTable);

        //平仓
        mqCloseTrade(customActivityHundredTable);

        //禁用账号
        closeLoginValid(customActivityHundredTable,0);
    }

    /**
     * Shared by applyRealization and automaticApplyRealization: it marks realization applied and
     * sets valid 0 on the login, and the caller saves the fields.
     */
    private void applyRealizationHandle(CustomActivityHundredTable customActivityHundredTable) throws ServiceException {
        customActivityHundredTable.setRealizationStatus(Constants.APPLY_STATUS);

        customActivityHundredTable.setModifyTime(new Date());

        //禁用账号
        closeLoginValid(customActivityHundredTable,0);
    }

    /**
     * Finishes the transform only when both balance and credit are completed, so it does nothing
     * until the second callback. It restores the saved group type, then sets the quota on a passed
     * transform or valid 1 on a rejected one, and sends mode 2 for the functions closed at apply.
     */
    private void applyTransformComplete(CustomActivityHundredTable customActivityHundredTable) throws ServiceException {
        if(!Constants.MANAGER_COMPLETED_STATUS.equals(customActivityHundredTable.getBalanceStatus()) || !Constants.MANAGER_COMPLETED_STATUS.equals(customActivityHundredTable.getCreditStatus())){
            return;
        }
        updateLoginGroupType(customActivityHundredTable,customActivityHundredTable.getOldGroupType());

        //通过设置最小金额
        if(Constants.PASSED_STATUS.equals(customActivityHundredTable.getActivityStatus())){
            setQuotaAmount(customActivityHundredTable);
        }else{
            closeLoginValid(customActivityHundredTable,1);
        }

        customLoginService.updateCloseFunctions(customActivityHundredTable.getLogin(),String.format("%s,%s,%s,%s","1","2","3","6"),2);
    }

    /**
     * Finishes realization only when both realization statuses are completed, and then only sets
     * valid back to 1. Group type and functions were already restored when the transform
     * completed.
     */
    private void applyRealizationComplete(CustomActivityHundredTable customActivityHundredTable) throws ServiceException {
        if(!Constants.MANAGER_COMPLETED_STATUS.equals(customActivityHundredTable.getRealizationBalanceStatus()) || !Constants.MANAGER_COMPLETED_STATUS.equals(customActivityHundredTable.getRealizationCreditStatus())){
            return;
        }


        closeLoginValid(customActivityHundredTable,1);
    }
}
