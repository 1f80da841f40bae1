/*
 * Derived-query repository for CustomActivityMidyearTenPercentGiveAgentTable, looked up by id or
 * agentIbNo.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityMidyearTenPercentGiveAgentTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityMidyearTenPercentGiveAgentRepository extends BaseRepository<CustomActivityMidyearTenPercentGiveAgentTable> {
    CustomActivityMidyearTenPercentGiveAgentTable getFirstById(Long id);

    /**
     * Locking read by id, which needs an active transaction.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityMidyearTenPercentGiveAgentTable findFirstById(Long id);

    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityMidyearTenPercentGiveAgentTable> findAllByIdIn(List<Long> ids);

    /**
     * Matches on the String agentIbNo property without locking, and returns the first match or
     * null.
     */
    CustomActivityMidyearTenPercentGiveAgentTable getFirstByAgentIbNo(String agentIbNo);
}
