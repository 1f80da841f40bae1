/*
 * Spring Data repository that links give activities to agent IB numbers. It reads these links by
 * one or many activity ids and checks whether a given pair exists.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityGiveAgentTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityGiveAgentRepository extends BaseRepository<WebActivityGiveAgentTable> {
    
    List<WebActivityGiveAgentTable> getAllByActivityId(Long activityId);
    
    /**
     * True when the pair exists, checked without loading rows.
     */
    boolean existsByActivityIdAndAgentIbNo(Long activityId, String agentIbNo);
    
    List<WebActivityGiveAgentTable> getAllByActivityIdIn(List<Long> activityIds);
    
    /**
     * Same derived query as getAllByActivityId, since Spring Data treats the get and find prefixes
     * alike.
     */
    List<WebActivityGiveAgentTable> findAllByActivityId(Long activityId);
    
    /**
     * Same rows as getAllByActivityIdIn.
     */
    List<WebActivityGiveAgentTable> findAllByActivityIdIn(List<Long> activityIds);
}
