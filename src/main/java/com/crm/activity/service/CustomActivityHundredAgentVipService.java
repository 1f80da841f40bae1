/*
 * Declares the operations for one activity's applications: applying, paged and unpaged search,
 * sales approval, detail and per-login lookups, realization requests and their approval, deletion,
 * permission checks, configuration, trade and login queries, and a paged ranking. Callers pass
 * entities in and get DTOs, table rows or views back. Every method declares ServiceException
 * except salesApprove and approveRealization, which declare the broader Exception.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultWithPagerDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.agent.CustomActivityHundredAgentApplyInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.agent.CustomActivityHundredAgentDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.agent.CustomActivityHundredAgentInfoDto;
import com.crm.rely.backend.core.dto.custom.activity.hundred.agent.CustomActivityHundredAgentRankingDto;
import com.crm.rely.backend.core.entity.custom.activity.hundred.CustomActivityHundredApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentApplyEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentApproveEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentConfigEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentDeleteEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentRankingListEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.agent.CustomActivityHundredAgentSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredAgentVipTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredLoginView;
import com.crm.rely.backend.core.pojo.view.TradeView;
import com.crm.rely.backend.exception.ServiceException;

import java.util.Date;
import java.util.List;

public interface CustomActivityHundredAgentVipService {
    void applyActivity(CustomActivityHundredAgentAddEntity addEntity) throws ServiceException;

    /**
     * pageList and getList take the same search entity; pageList wraps its items in a
     * ResultWithPagerDto, while getList returns a plain list with no paging wrapper.
     */
    ResultWithPagerDto<CustomActivityHundredAgentDto> pageList(CustomActivityHundredAgentSearchEntity searchEntity) throws ServiceException;

    List<CustomActivityHundredAgentDto> getList(CustomActivityHundredAgentSearchEntity searchEntity) throws ServiceException;

    /**
     * Takes CustomActivityHundredApproveEntity, the same approve type used by the elite service,
     * and declares plain Exception, so callers must handle any checked exception and not only
     * ServiceException.
     */
    void salesApprove(CustomActivityHundredApproveEntity approveEntity) throws Exception;
    
    CustomActivityHundredAgentInfoDto getInfo(Long id) throws ServiceException;

    List<CustomActivityHundredAgentApplyInfoDto> activityLogin(Long id) throws ServiceException;

    void applyRealization(CustomActivityHundredAgentApplyEntity applyEntity) throws ServiceException;

    /**
     * Like salesApprove, declares Exception rather than ServiceException.
     */
    void approveRealization(CustomActivityHundredAgentApproveEntity approveEntity) throws Exception;

    void delete(CustomActivityHundredAgentDeleteEntity deleteEntity) throws ServiceException;

    CustomActivityHundredAgentDto searchSingle(Long id) throws ServiceException;

    boolean isParticipateActivity(Long id) throws ServiceException;

    /**
     * Takes the activity id first and the login id second; the no-worries service's
     * getActivityNoWorriesLogin returns the same view type but takes login id first, so the two
     * Long arguments are easy to swap.
     */
    CustomActivityHundredLoginView getActivityHundredLogin(Long activityId, Long loginId) throws ServiceException;

    boolean verifyIsPermit(Long id, String type) throws ServiceException;

    CustomActivityHundredAgentConfigEntity getActivityConfig() throws ServiceException;

    /**
     * Takes the start date before the end date and returns TradeView rows, a view type shared with
     * the elite service.
     */
    List<TradeView> getValidLoginTradeByDateBt(Date startDate, Date endDate) throws ServiceException;

    List<CustomActivityHundredAgentVipTable> getAllValidLogins() throws ServiceException;

    /**
     * Unlike pageList, the ranking result is a BaseResultWithPagerDto whose payload is a whole
     * List of ranking DTOs.
     */
    BaseResultWithPagerDto<List<CustomActivityHundredAgentRankingDto>> getRanking(CustomActivityHundredAgentRankingListEntity rankingListEntity) throws ServiceException;
}
