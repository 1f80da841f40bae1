/*
 * Contract for the hundred-agent activity. It covers applying, sales approval, listing and
 * ranking, realization apply and approve, a permit check by country, activity config, and the
 * valid logins with their trades. Failures surface as ServiceException, except salesApprove and
 * approveRealization, which may throw any Exception.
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
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredAgentTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityHundredLoginView;
import com.crm.rely.backend.core.pojo.view.TradeView;
import com.crm.rely.backend.exception.ServiceException;

import java.util.Date;
import java.util.List;

public interface CustomActivityHundredAgentService {

    /**
     * Entry step that creates a participation from the add entity.
     */
    void applyActivity(CustomActivityHundredAgentAddEntity entity) throws ServiceException;

    /**
     * Paged form; getList takes the same search entity without a pager.
     */
    ResultWithPagerDto<CustomActivityHundredAgentDto> pageList(CustomActivityHundredAgentSearchEntity entity) throws ServiceException;

    List<CustomActivityHundredAgentDto> getList(CustomActivityHundredAgentSearchEntity entity) throws ServiceException;

    /**
     * Takes the hundred activity's approve entity, the same type
     * CustomActivityHundredService.salesApprove takes. May throw any Exception.
     */
    void salesApprove(CustomActivityHundredApproveEntity entity) throws Exception;

    CustomActivityHundredAgentInfoDto getInfo(Long customId) throws ServiceException;

    /**
     * Apply info for the customer's logins.
     */
    List<CustomActivityHundredAgentApplyInfoDto> activityLogin(Long customId) throws ServiceException;

    void delete(CustomActivityHundredAgentDeleteEntity entity) throws ServiceException;

    CustomActivityHundredAgentDto searchSingle(Long id) throws ServiceException;

    /**
     * True or false for the customer.
     */
    boolean isParticipateActivity(Long customId) throws ServiceException;

    /**
     * View of one login of the customer.
     */
    CustomActivityHundredLoginView getActivityHundredLogin(Long customId, Long login) throws ServiceException;

    /**
     * Checks an agent against a country and returns true or false.
     */
    boolean verifyIsPermit(Long agentId, String country) throws ServiceException;

    /**
     * Realization apply; approveRealization handles the matching approval and may throw any
     * Exception.
     */
    void applyRealization(CustomActivityHundredAgentApplyEntity entity) throws ServiceException;

    void approveRealization(CustomActivityHundredAgentApproveEntity entity) throws Exception;

    CustomActivityHundredAgentConfigEntity getActivityConfig() throws ServiceException;

    /**
     * Trades of the valid logins between the two dates.
     */
    List<TradeView> getValidLoginTradeByDateBt(Date startDate, Date endDate) throws ServiceException;

    /**
     * Returns table rows rather than dtos.
     */
    List<CustomActivityHundredAgentTable> getAllValidLogins() throws ServiceException;

    /**
     * Ranking list wrapped in a paged result envelope.
     */
    BaseResultWithPagerDto<List<CustomActivityHundredAgentRankingDto>> getRanking(CustomActivityHundredAgentRankingListEntity entity) throws ServiceException;
}
