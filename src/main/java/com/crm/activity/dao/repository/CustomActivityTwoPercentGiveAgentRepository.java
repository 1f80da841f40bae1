/*
 * Spring Data repository over two-percent-give agent rows. It offers unlocked reads by id or
 * agentIbNo, plus write-locking reads by id or id list that must run inside a transaction.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityTwoPercentGiveAgentTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityTwoPercentGiveAgentRepository extends BaseRepository<CustomActivityTwoPercentGiveAgentTable> {
    
    CustomActivityTwoPercentGiveAgentTable getFirstById(Long id);
    
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    CustomActivityTwoPercentGiveAgentTable findFirstById(Long id);
    
    /**
     * Locks all returned rows in one query; ids in the list with no row are simply missing from
     * the result.
     */
    @Lock(LockModeType.PESSIMISTIC_WRITE)
    List<CustomActivityTwoPercentGiveAgentTable> findAllByIdIn(List<Long> idList);
    
    /**
     * Returns null when no row has this agentIbNo.
     */
    CustomActivityTwoPercentGiveAgentTable getFirstByAgentIbNo(String agentIbNo);
}
