/*
 * Reads give activity rows through two count-and-page pairs, one taking a search entity and the
 * Manger pair a search-list entity, plus a single-row lookup by agent and IB id.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveSearchListEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityGiveTable;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityGiveMapper {

    Integer countList(WebActivityGiveSearchEntity searchEntity);

    List<WebActivityGiveTable> pageList(WebActivityGiveSearchEntity searchEntity);

    Integer countMangerList(WebActivityGiveSearchListEntity searchEntity);

    List<WebActivityGiveTable> pageMangerList(WebActivityGiveSearchListEntity searchEntity);

    /**
     * As a single-row MyBatis select, more than one matching row makes the call fail instead of
     * returning one of them.
     */
    WebActivityGiveTable getByAgentId(@Param(value = "agentId") Long agentId, @Param(value = "ibId") Long ibId);

}
