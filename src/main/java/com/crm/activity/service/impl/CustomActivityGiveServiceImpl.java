/*
 * Manages per-customer rows for a deposit credit giveaway. Deposit messages from a queue are
 * resolved to customer data and passed to save, which checks the agent's activity config, the
 * login type, other activities, the row status and an amount cap before adding credit, writing a
 * give record and notifying a risk queue. Withdraw messages go through customWithdraw, which books
 * a negative credit in proportion to the withdrawn share of the balance. A scheduled job ends
 * running rows whose revoke date has passed, and cancelActivity ends one row by hand; both tell
 * the record service. Rows hold status 1 while running, 2 after the scheduled end and 3 after a
 * cancel, and save refuses rows in status 2 or 3.
 */
package com.crm.activity.service.impl;

import com.alibaba.fastjson.JSON;
import com.crm.activity.dao.mapper.AccountInfoMapper;
import com.crm.activity.dao.mapper.CustomActivityGiveMapper;
import com.crm.activity.dao.repository.CustomActivityGiveRepository;
import com.crm.activity.service.CustomActivityGiveAmountService;
import com.crm.activity.service.CustomActivityGiveRecordService;
import com.crm.activity.service.CustomActivityGiveService;
import com.crm.activity.service.CustomInfoService;
import com.crm.activity.service.CustomLoginService;
import com.crm.activity.service.WebActivityGiveService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.give.CustomActivityGiveDto;
import com.crm.rely.backend.core.dto.web.activity.give.WebActivityGiveConfigDto;
import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveMqAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveSearchEntity;
import com.crm.rely.backend.core.entity.custom.activity.give.CustomActivityGiveWithdrawEntity;
import com.crm.rely.backend.core.entity.custom.activity.give.amount.CustomActivityGiveAmountAddEntity;
import com.crm.rely.backend.core.entity.risk.revoke.credit.rule.login.RiskRevokeCreditRuleLoginMqDeleteEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityGiveTable;
import com.crm.rely.backend.core.pojo.table.CustomInfoTable;
import com.crm.rely.backend.core.pojo.table.CustomLoginTable;
import com.crm.rely.backend.core.pojo.view.AccountAmountView;
import com.crm.rely.backend.core.pojo.view.AccountInfoView;
import com.crm.rely.backend.core.pojo.view.CustomActivityGiveView;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.service.MqSendService;
import com.crm.rely.backend.util.CustomInfoUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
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
public class CustomActivityGiveServiceImpl implements CustomActivityGiveService {
    
    /**
     * Logs each early exit of save at info level with the input as JSON, so a skipped deposit can
     * be traced.
     */
    private static final Logger log= Logger.getLogger(CustomActivityGiveServiceImpl.class);
    
    /**
     * Repository for give rows: single-row lookups by activity, customer, login or status, and the
     * saves and deletes.
     */
    @Autowired
    private CustomActivityGiveRepository customActivityGiveRepository;
    
    /**
     * Mapper behind the paged search (count, then page) and the per-login count in
     * verifyOtherActivity.
     */
    @Autowired
    private CustomActivityGiveMapper customActivityGiveMapper;
    
    /**
     * Gets one record per credited deposit and is told when rows are cancelled or ended by the
     * schedule.
     */
    @Autowired
    private CustomActivityGiveRecordService customActivityGiveRecordService;
    
    /**
     * Supplies the account's credit, balance and currency for a login and platform.
     */
    @Autowired
    private AccountInfoMapper accountInfoMapper;
    
    /**
     * Receives the negative credit entry built by customWithdraw.
     */
    @Autowired
    private CustomActivityGiveAmountService customActivityGiveAmountService;
    
    @Autowired
    private CustomLoginService customLoginService;
    
    /**
     * Supplies country and name data for depositGiveAmount and the count of the customer's other
     * active activities.
     */
    @Autowired
    private CustomInfoService customInfoService;
    
    @Autowired
    private WebActivityGiveService webActivityGiveService;

    /**
     * Publishes the login to the risk queue after each credited deposit.
     */
    @Autowired
    private MqSendService mqSendService;

    /**
     * 额度新增
      * @param customActivityGiveAddEntity CustomActivityGiveAddEntity 本金
     * @throws ServiceException 异常
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void save(CustomActivityGiveAddEntity customActivityGiveAddEntity) throws ServiceException {
        // The config comes from the agent. A null result means no activity applies, and the method
        // returns without an exception, so the queue message still counts as handled.
        WebActivityGiveConfigDto webActivityGiveConfigDto=getActivityConfig(customActivityGiveAddEntity.getAgentId(),customActivityGiveAddEntity.getAgentId());
        if(webActivityGiveConfigDto==null){
            String error = String.format("save info:%s,WebActivityGiveConfigDto is null", JSON.toJSONString(customActivityGiveAddEntity));
            log.info(error);
            return;
        }
        // The login type must be one the config lists. depositGiveAmount passes 0 when the login
        // has no type.
        if(!webActivityGiveConfigDto.getLoginTypes().contains(customActivityGiveAddEntity.getLoginType())){
            String error = String.format("save info:%s(login type error),WebActivityGiveConfigDto:%s", JSON.toJSONString(customActivityGiveAddEntity), JSON.toJSONString(webActivityGiveConfigDto));
            log.info(error);
            return;
        }
        // True when the customer has another active activity whose code differs from
        // "custom_activity_give". The deposit is then skipped.
        boolean verifyOtherActivity=verifyOtherActivity(customActivityGiveAddEntity.getCustomId(),customActivityGiveAddEntity.getLogin(),webActivityGiveConfigDto.getId());

        if(verifyOtherActivity){
            String error = String.format("save info:%s(other activity)", JSON.toJSONString(customActivityGiveAddEntity));
            log.info(error);
            return;
        }
        // There is one row per activity, customer and login. A first deposit builds a new row with
        // status 1 and a zero total, with start, end and revoke dates copied from the config.
        CustomActivityGiveTable customActivityGiveTable=customActivityGiveRepository.findFirstByActivityIdAndCustomIdAndLogin(webActivityGiveConfigDto.getId(),customActivityGiveAddEntity.getCustomId(),customActivityGiveAddEntity.getLogin());
        if(customActivityGiveTable==null){
            customActivityGiveTable=new CustomActivityGiveTable();
            customActivityGiveTable.setActivityId(webActivityGiveConfigDto.getId());
            customActivityGiveTable.setCustomId(customActivityGiveAddEntity.getCustomId());
            customActivityGiveTable.setCId(customActivityGiveAddEntity.getCId());
            customActivityGiveTable.setActivityStatus(1);
            customActivityGiveTable.setActivityEndTime(webActivityGiveConfigDto.getEndTime());
            customActivityGiveTable.setActivityStartTime(webActivityGiveConfigDto.getStartTime());
            customActivityGiveTable.setAgentId(customActivityGiveAddEntity.getAgentId());
            customActivityGiveTable.setCountry(customActivityGiveAddEntity.getCountry());
            customActivityGiveTable.setCountryName(customActivityGiveAddEntity.getCountryName());
            customActivityGiveTable.setCountryEnName(customActivityGiveAddEntity.getCountryEnName());
            customActivityGiveTable.setName(customActivityGiveAddEntity.getName());
            customActivityGiveTable.setRevokeStatus(0);
            customActivityGiveTable.setTotalAmount(BigDecimal.ZERO);
            customActivityGiveTable.setAddTime(new Date());
            customActivityGiveTable.setLogin(customActivityGiveAddEntity.getLogin());
            // automaticActivityEnd later compares this revoke date with the current time.
            customActivityGiveTable.setRevokeDate(webActivityGiveConfigDto.getRevokeDate());
        }else{
            List<Integer> activityStatuss=new ArrayList<>();
            activityStatuss.add(2);
            activityStatuss.add(3);
            // An existing row that was ended by the schedule (2) or cancelled (3) takes no more
            // credit.
            if(activityStatuss.contains(customActivityGiveTable.getActivityStatus())){
                log.info(String.format("save info:%s(customActivityGiveTable.getActivityStatus()) activity end or activity cancel", JSON.toJSONString(customActivityGiveAddEntity)));
                return;
            }
            if(customActivityGiveTable.getTotalAmount().compareTo(webActivityGiveConfigDto.getAmountLimit())>=0){
                log.info(String.format("save info:%s(customActivityGiveTable.getTotalAmount().compareTo(WebActivityGiveConfigDto.getAmountLimit()>=0)", JSON.toJSONString(customActivityGiveAddEntity)));
                return;
            }
        }
        // A new row starts at zero, so for it this stops only when the configured limit is zero or
        // less.
        if(customActivityGiveTable.getTotalAmount().compareTo(webActivityGiveConfigDto.getAmountLimit())>=0){
            log.info(String.format("customActivityGiveTable info:%s，WebActivityGiveConfigDto：%s,info:%s", JSON.toJSONString(customActivityGiveTable), JSON.toJSONString(webActivityGiveConfigDto), JSON.toJSONString(customActivityGiveAddEntity)));
            return;
        }
        AccountAmountView accountAmountView=accountInfoMapper.getAccountAmountByLoginAndPlatform(customActivityGiveAddEntity.getLogin(),customActivityGiveAddEntity.getPlatform());
        // The check compares as float. If the account's credit is already above the limit, the
        // total is pinned to the limit and saved with no record or message. Later deposits then
        // stop at the cap check.
        if(accountAmountView.getCredit()>webActivityGiveConfigDto.getAmountLimit().floatValue()){
            log.info(String.format("save info:%s(accountAmountView.getCredit() > WebActivityGiveConfigDto.getAmountLimit()，accountAmountView ：%s", JSON.toJSONString(customActivityGiveAddEntity), JSON.toJSONString(accountAmountView)));
            customActivityGiveTable.setTotalAmount(webActivityGiveConfigDto.getAmountLimit());
            customActivityGiveRepository.save(customActivityGiveTable);
            return;
        }
        // Works out this deposit's credit and updates the row's total in place. It must run before
        // the save so the new total is stored.
        BigDecimal amountGive=getAmountGiveAndSetCreditAmount(customActivityGiveAddEntity,accountAmountView,webActivityGiveConfigDto,customActivityGiveTable);
        customActivityGiveRepository.save(customActivityGiveTable);
        // Passes the row id, read after the save, and the credit before this deposit. The float
        // goes through String so the BigDecimal holds its decimal text, not its binary expansion.
        customActivityGiveRecordService.save(customActivityGiveAddEntity,customActivityGiveTable.getId(),amountGive,new BigDecimal(String.valueOf(accountAmountView.getCredit())));
        sendDepositActivityRiskRevokeCreditRule(customActivityGiveTable);
    }

    /**
     * 分页
      * @param customActivityGiveSearchEntity CustomActivityGiveSearchEntity 查询参数
     * @return ResultWithPagerDto<CustomActivityGiveDto>返回参数
     * @throws ServiceException 异常
     */
    @Override
    public ResultWithPagerDto<CustomActivityGiveDto> pageList(CustomActivityGiveSearchEntity customActivityGiveSearchEntity) throws ServiceException {
        // The count runs first. The PageDto is built from the search and the total even when there
        // are no rows, so an empty result still carries paging data.
        Integer total=customActivityGiveMapper.countList(customActivityGiveSearchEntity);
        PageDto pageDto= PageDto.format(customActivityGiveSearchEntity, total);
        if(total==null||total <= 0){
            return ResultWithPagerDto.success(pageDto);
        }
        else {
            List<CustomActivityGiveView> customActivityGiveViews=customActivityGiveMapper.pageList(customActivityGiveSearchEntity);
            // The count was positive but the page query came back empty, as for a page past the
            // last one, so an empty page is returned.
            if(customActivityGiveViews==null||customActivityGiveViews.size()<=0){
               return ResultWithPagerDto.success(pageDto);
            }
            List<CustomActivityGiveDto> customActivityPercentageGiveDtos=new ArrayList<>(customActivityGiveViews.size());
            for(CustomActivityGiveView customActivityGiveView:customActivityGiveViews){
                CustomActivityGiveDto customActivityGiveDto=new CustomActivityGiveDto();
                // Copies properties that match by name and type from the view to the DTO.
                BeanUtils.copyProperties(customActivityGiveView,customActivityGiveDto);
                customActivityPercentageGiveDtos.add(customActivityGiveDto);
            }
            return ResultWithPagerDto.success(pageDto,customActivityPercentageGiveDtos);
        }
    }

    /**
     * 查询单个信息
      * @param id Long ID
     * @return CustomActivityGiveDto 返回参数
     * @throws ServiceException 异常
     */
    @Override
    public CustomActivityGiveDto searchSingle(Long id) throws ServiceException {
        // A missing id raises info_not_found here, whereas getInfo returns null.
        CustomActivityGiveTable customActivityGiveTable= customActivityGiveRepository.getFirstById(id);
        if(customActivityGiveTable==null){
            throw ServiceException.exception("info_not_found");
        }
        return transform(customActivityGiveTable);
    }

    /**
     * 取消活动
      * @param id Long 活动ID
     * @throws ServiceException 异常
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void cancelActivity(Long id) throws ServiceException {
        CustomActivityGiveTable customActivityGiveTable=customActivityGiveRepository.findFirstById(id);
        if(customActivityGiveTable==null){
            throw ServiceException.exception("info_not_found");
        }
        // Only running rows (status 1) can be cancelled. Rows that were ended or already cancelled
        // raise not_permit.
        if(!customActivityGiveTable.getActivityStatus().equals(1)){
            throw ServiceException.exception("not_permit");
        }
        customActivityGiveTable.setActivityStatus(3);
        customActivityGiveRepository.save(customActivityGiveTable);
        // The record service gets this single id after the status is saved. The scheduled end uses
        // the list overload instead.
        customActivityGiveRecordService.cancelActivity(id);
    }

    /**
     * 获取单个信息
      * @param activityId Long 活动ID
     * @param customId Long 客户ID
     * @param login Long 交易账户
      * @return CustomActivityGiveTable 返回
     * @throws ServiceException 异常
     */
    @Override
    public CustomActivityGiveTable getInfo(Long activityId,Long customId,Long login) throws ServiceException {
        // Returns the matching row, or null when none exists; callers must check.
        CustomActivityGiveTable customActivityGiveTable= customActivityGiveRepository.getFirstByActivityIdAndCustomIdAndLogin(activityId,customId,login);
        if(customActivityGiveTable!=null){
           return customActivityGiveTable;
        }
        return null;
    }

    /**
     * 删除
      * @param customActivityApplyDeleteEntity CustomActivityGiveDeleteEntity 删除实体类
     * @throws ServiceException 异常
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delete(CustomActivityGiveDeleteEntity customActivityApplyDeleteEntity) throws ServiceException {
        // Only rows that exist are deleted, and unknown ids are ignored. info_not_found is raised
        // only when none of the ids match.
        List<CustomActivityGiveTable> customActivityApplyTables=customActivityGiveRepository.findAllByIdIn(customActivityApplyDeleteEntity.getIds());
        if(customActivityApplyTables==null||customActivityApplyTables.size()<=0){
            throw ServiceException.exception("info_not_found");
        }
        customActivityGiveRepository.delete(customActivityApplyTables);
    }

    /**
     * 客户主动提币
      * @param customActivityGiveWithdrawEntity CustomActivityGiveWithdrawEntity 参数
     * @throws ServiceException 异常
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void customWithdraw(CustomActivityGiveWithdrawEntity customActivityGiveWithdrawEntity) throws ServiceException {
        // Only a row in status 1 is looked up. With no such row, or no account, nothing is
        // recorded and no error is raised.
        CustomActivityGiveTable customActivityGiveTable=customActivityGiveRepository.getFirstByCustomIdAndLoginAndActivityStatus(customActivityGiveWithdrawEntity.getCustomId(),customActivityGiveWithdrawEntity.getLogin(),1);
        if(customActivityGiveTable==null||!customActivityGiveTable.getActivityStatus().equals(1)){
            return;
        }
        AccountInfoView account=accountInfoMapper.getAccountByLoginAndPlatform(customActivityGiveWithdrawEntity.getLogin(),customActivityGiveWithdrawEntity.getPlatform());
        if(account==null){
            return;
        }
        CustomActivityGiveAmountAddEntity customActivityGiveAmountAddEntity=new CustomActivityGiveAmountAddEntity();
        // The activity id here is the give row's own id, not the config id.
        customActivityGiveAmountAddEntity.setActivityId(customActivityGiveTable.getId());
        customActivityGiveAmountAddEntity.setCustomId(customActivityGiveTable.getCustomId());
        // Credit removed = amount / (amount + balance), cut to 5 decimals, times the account
        // credit, rounded up to 4 decimals. For example, amount 100, balance 300 and credit 50
        // give 0.25000 × 50 = 12.5000, which is then stored as -12.5000.
        BigDecimal credit=customActivityGiveWithdrawEntity.getAmount().divide((customActivityGiveWithdrawEntity.getAmount().add(new BigDecimal(String.valueOf(account.getBalance())))), 5, BigDecimal.ROUND_DOWN).multiply(new BigDecimal(String.valueOf(account.getCredit()))).setScale(4, BigDecimal.ROUND_UP);
        customActivityGiveAmountAddEntity.setCredit(credit.negate());
        // The entry changes only credit, so the balance delta is zero.
        customActivityGiveAmountAddEntity.setBalance(BigDecimal.ZERO);
        customActivityGiveAmountAddEntity.setCurrency(account.getCurrency());
        customActivityGiveAmountAddEntity.setLogin(customActivityGiveWithdrawEntity.getLogin());
        customActivityGiveAmountAddEntity.setPlatform(customActivityGiveWithdrawEntity.getPlatform());
        customActivityGiveAmountAddEntity.setName(customActivityGiveTable.getName());
        customActivityGiveAmountAddEntity.setCId(customActivityGiveTable.getCId());
        customActivityGiveAmountAddEntity.setAgentId(customActivityGiveTable.getAgentId());
        customActivityGiveAmountService.save(customActivityGiveAmountAddEntity);
    }

    /**
     * 获取活动配置
      * @param agentId Long 代理商Id
     * @param ibId Long Ib代理商ID
     * @return  WebActivityGiveConfigDto返回
     * @throws ServiceException 异常
     */
    @Override
    public WebActivityGiveConfigDto getActivityConfig(Long agentId, Long ibId) throws ServiceException {
        // Delegates to the config service. agentId selects the config, and ibId is passed along as
        // given.
        WebActivityGiveConfigDto webActivityGiveSearchDto=webActivityGiveService.getByAgentId(agentId,ibId);
        return webActivityGiveSearchDto;
    }

    /**
     * 验证是否参与其它活动
      * @param customId Long 客户ID
     * @param webActivityGiveId Long 活动ID
     * @return boolean 是否参与其它活动
     * @throws ServiceException 异常
     */
    @Override
    public boolean verifyOtherActivity(Long customId, Long webActivityGiveId) throws ServiceException {
        // Passes a null login, so only the other-activity count is consulted.
        return verifyOtherActivity(customId,null,webActivityGiveId);
    }

    /**
     * 验证是否参与其它活动
      * @param customId Long 客户ID
     * @param login Long 交易账户
     * @param webActivityGiveId Long 活动ID
     * @return boolean 是否参与其它活动
     * @throws ServiceException异常
     */
    @Override
    public boolean verifyOtherActivity(Long customId,Long login,Long webActivityGiveId) throws ServiceException {
        // Counts the customer's active activities under any code other than
        // "custom_activity_give". Any positive count means another activity is running.
        Integer start=customInfoService.countActivityActiveByNotCode(customId,login,"custom_activity_give");
        if(start!=null&&start>0){
            return true;
        }
        if(login!=null){
            Integer start1=customActivityGiveMapper.countActivityGiveByLogin(login,webActivityGiveId);
        if(start1!=null&&start1>0){
            return false;
            }
        }
        return false;
    }

    /**
     * 自动结束
     * @throws ServiceException异常
     */
    @Scheduled(fixedDelay = 120*1000)
    @Transactional(rollbackFor = Exception.class)
    public void automaticActivityEnd() throws ServiceException {
        // fixedDelay starts the next run 120 seconds after the previous one finishes. Each run
        // picks running rows (status 1) whose revoke date is at or before now.
        List<CustomActivityGiveTable> customActivityGiveTables=customActivityGiveRepository.findAllByRevokeDateLessThanEqualAndActivityStatus(new Date(),1);
        if(customActivityGiveTables==null||customActivityGiveTables.size()<=0){
            return;
        }
        List<Long> customActivityIds=new ArrayList<>(customActivityGiveTables.size());
        for(CustomActivityGiveTable customActivityGiveTable:customActivityGiveTables){
            // Each row moves to status 2, and the ids are collected so the record service ends all
            // of them in one call with the flag set to true.
            customActivityGiveTable.setActivityStatus(2);
            customActivityIds.add(customActivityGiveTable.getId());
        }
        customActivityGiveRepository.save(customActivityGiveTables);
        customActivityGiveRecordService.cancelActivity(customActivityIds,true);
    }

    /**
     * 回调
     * @param content CustomActivityGiveWithdrawEntity内容
     * @throws Exception 异常
     */
    @JmsListener(destination = "CUSTOM_ACTIVITY_GIVE_WITHDRAW")
    @Transactional(rollbackFor = Exception.class)
    public void callbackCredit(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_GIVE_WITHDRAW,content:%s", content));
        // The message body is JSON for the withdraw entity. A null parse result is logged and
        // dropped.
        CustomActivityGiveWithdrawEntity callbackEntity = JSON.parseObject(content, CustomActivityGiveWithdrawEntity.class);
        if (callbackEntity == null) {
            log.error("CUSTOM_ACTIVITY_GIVE_WITHDRAW,callbackEntity is null");
            return;
        }
        // customWithdraw is called on this, so it runs inside this listener's transaction.
        customWithdraw(callbackEntity);
    }

    /**
     * 回调实体类
     * @param content CustomActivityGiveMqAddEntity实体类
     * @throws Exception 异常
     */
    @JmsListener(destination = "CUSTOM_ACTIVITY_GIVE_DEPOSIT")
    @Transactional(rollbackFor = Exception.class)
    public void depositGiveAmount(String content) throws Exception {
        log.info(String.format("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_DEPOSIT,content:%s", content));
        CustomActivityGiveMqAddEntity entity = JSON.parseObject(content, CustomActivityGiveMqAddEntity.class);
        if (entity == null) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_DEPOSIT,entity is null");
            return;
        }
        // Resolves the login to its customer login row and then to customer info. If either is
        // missing, the message is logged as an error and dropped.
        CustomLoginTable customLoginTable = customLoginService.getByLogin(entity.getLogin());
        if (customLoginTable == null) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_DEPOSIT,CustomLoginTable is null");
            return;
        }
        CustomInfoTable customInfoTable = customInfoService.getFirstByCustomId(customLoginTable.getCustomId());
        if (customInfoTable == null) {
            log.error("CUSTOM_ACTIVITY_TWO_PERCENT_GIVE_DEPOSIT,CustomInfoTable is null");
            return;
        }
        CustomActivityGiveAddEntity customActivityGiveAddEntity = new CustomActivityGiveAddEntity();
        customActivityGiveAddEntity.setCustomId(customLoginTable.getCustomId());
        customActivityGiveAddEntity.setAmount(entity.getAmount());
        customActivityGiveAddEntity.setCountry(customInfoTable.getCountry());
        customActivityGiveAddEntity.setAgentId(customLoginTable.getAgentId());
        customActivityGiveAddEntity.setCId(customLoginTable.getCId());
        customActivityGiveAddEntity.setCountryName(customInfoTable.getCountryName());
        customActivityGiveAddEntity.setCountryEnName(customInfoTable.getCountryEnName());
        customActivityGiveAddEntity.setCurrency(customLoginTable.getCurrency());
        // A login with no type becomes 0, so the login-type check in save always has a value to
        // compare.
        customActivityGiveAddEntity.setLoginType(customLoginTable.getType() == null ? 0L : customLoginTable.getType());
        customActivityGiveAddEntity.setPlatform(customLoginTable.getPlatform());
        customActivityGiveAddEntity.setName(CustomInfoUtil.getName(customInfoTable));
        customActivityGiveAddEntity.setLogin(customLoginTable.getLogin());
        // save is called on this, so it runs inside this listener's transaction, and a failure
        // rolls back the whole message.
        save(customActivityGiveAddEntity);
    }
    /**
     * Builds the DTO by copying same-named properties from the row.
     */
    private CustomActivityGiveDto transform(CustomActivityGiveTable customActivityGiveTable){
        CustomActivityGiveDto customActivityGiveDto=new CustomActivityGiveDto();
        BeanUtils.copyProperties(customActivityGiveTable,customActivityGiveDto);
        return customActivityGiveDto;
    }
    /**
     * The grant is deposit × giveRate, then capped. For example, with limit 200, a deposit of 1000
     * at rate 0.2 grants 200. With credit 50 the grant plus credit is 250 > 200, so the grant
     * becomes 150. With a previous total of 100, 100 + 150 > 200, so the grant becomes 100 and the
     * total becomes 200. With no cap hit, the grant is simply added to the total.
     */
    private BigDecimal getAmountGiveAndSetCreditAmount(CustomActivityGiveAddEntity customActivityGiveAddEntity,AccountAmountView accountAmountView,WebActivityGiveConfigDto webActivityGiveConfigDto,CustomActivityGiveTable customActivityGiveTable  ){
        BigDecimal amountGive=customActivityGiveAddEntity.getAmount().multiply(webActivityGiveConfigDto.getGiveRate());
        if(amountGive.add(new BigDecimal(String.valueOf(accountAmountView.getCredit()))).compareTo(webActivityGiveConfigDto.getAmountLimit())>0){
            amountGive=webActivityGiveConfigDto.getAmountLimit().subtract(new BigDecimal(String.valueOf(accountAmountView.getCredit())));
            if(customActivityGiveTable.getTotalAmount().add(amountGive).compareTo(webActivityGiveConfigDto.getAmountLimit())>0){
                amountGive=webActivityGiveConfigDto.getAmountLimit().subtract((customActivityGiveTable.getTotalAmount()));
            }
            customActivityGiveTable.setTotalAmount(webActivityGiveConfigDto.getAmountLimit());
        }else if(customActivityGiveTable.getTotalAmount().add(amountGive).compareTo(webActivityGiveConfigDto.getAmountLimit())>0){
            amountGive=webActivityGiveConfigDto.getAmountLimit().subtract(customActivityGiveTable.getTotalAmount());
            customActivityGiveTable.setTotalAmount(webActivityGiveConfigDto.getAmountLimit());
        }else{
            customActivityGiveTable.setTotalAmount(customActivityGiveTable.getTotalAmount().add(amountGive));
        }
        return amountGive;
    }

    /**
     * The message carries only the login of the credited row.
     */
    private void sendDepositActivityRiskRevokeCreditRule(CustomActivityGiveTable customActivityGiveTable) throws ServiceException {
        RiskRevokeCreditRuleLoginMqDeleteEntity entity=new RiskRevokeCreditRuleLoginMqDeleteEntity();
        entity.setLogin(customActivityGiveTable.getLogin());
        mqSendService.send("RISK_REVOKE_CREDIT_RULE_LOGIN_DELETE",entity);
    }
}
