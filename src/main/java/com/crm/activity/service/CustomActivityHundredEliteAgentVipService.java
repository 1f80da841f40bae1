/*
 * Declares the same set of operations as the non-elite agent service, method for method and name
 * for name, but typed with elite entities and DTOs. Three types are shared between the two
 * services: the approve entity taken by salesApprove, the login view returned by
 * getActivityHundredLogin, and the TradeView rows. Every method declares ServiceException except
 * salesApprove and approveRealization, which declare Exception.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentApplyInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentRankingDto;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentApplyEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentRankingListEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent.CustomActivityHundredEliteAgentSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredEliteAgentVipTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredLoginView;
import com.crm.rely.backend.core.pojo.view.TradeView;
import com.crm.rely.backend.exception.ServiceException;

import java.util.Date;
import java.util.List;

public interface CustomActivityHundredEliteAgentVipService {
    void applyActivity(CustomActivityHundredEliteAgentAddEntity addEntity) throws ServiceException;

    /**
     * pageList returns a ResultWithPagerDto page, while getList takes the same search entity and
     * returns an unpaged list.
     */
    ResultWithPagerDto<CustomActivityHundredEliteAgentDto> pageList(CustomActivityHundredEliteAgentSearchEntity searchEntity) throws ServiceException;

    List<CustomActivityHundredEliteAgentDto> getList(CustomActivityHundredEliteAgentSearchEntity searchEntity) throws ServiceException;

    /**
     * Takes the shared CustomActivityHundredApproveEntity, not an elite-specific type, and
     * declares plain Exception, so callers must handle any checked exception.
     */
    void salesApprove(CustomActivityHundredApproveEntity approveEntity) throws Exception;
    
    CustomActivityHundredEliteAgentInfoDto getInfo(Long id) throws ServiceException;

    List<CustomActivityHundredEliteAgentApplyInfoDto> activityLogin(Long id) throws ServiceException;

    void applyRealization(CustomActivityHundredEliteAgentApplyEntity applyEntity) throws ServiceException;

    /**
     * Like salesApprove, declares Exception instead of ServiceException.
     */
    void approveRealization(CustomActivityHundredEliteAgentApproveEntity approveEntity) throws Exception;

    void delete(CustomActivityHundredEliteAgentDeleteEntity deleteEntity) throws ServiceException;

    CustomActivityHundredEliteAgentDto searchSingle(Long id) throws ServiceException;

    boolean isParticipateActivity(Long id) throws ServiceException;

    /**
     * Takes the activity id first and the login id second, and returns the same view type as the
     * non-elite service's method of the same name.
     */
    CustomActivityHundredLoginView getActivityHundredLogin(Long activityId, Long loginId) throws ServiceException;

    boolean verifyIsPermit(Long id, String type) throws ServiceException;

    CustomActivityHundredEliteAgentConfigEntity getActivityConfig() throws ServiceException;

    /**
     * Takes the start date before the end date; the returned TradeView rows use the type shared
     * with the non-elite service.
     */
    List<TradeView> getValidLoginTradeByDateBt(Date startDate, Date endDate) throws ServiceException;

    List<CustomActivityHundredEliteAgentVipTable> getAllValidLogins() throws ServiceException;

    /**
     * The ranking comes back as a BaseResultWithPagerDto holding a whole List, unlike the
     * ResultWithPagerDto returned by pageList.
     */
    BaseResultWithPagerDto<List<CustomActivityHundredEliteAgentRankingDto>> getRanking(CustomActivityHundredEliteAgentRankingListEntity rankingListEntity) throws ServiceException;
}
