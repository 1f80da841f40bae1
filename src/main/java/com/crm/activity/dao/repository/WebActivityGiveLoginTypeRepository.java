/*
 * Spring Data repository that links give activities to login types. It reads these links by one or
 * many activity ids and checks whether a given pair exists.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityGiveLoginTypeTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityGiveLoginTypeRepository extends BaseRepository<WebActivityGiveLoginTypeTable> {
    
    List<WebActivityGiveLoginTypeTable> getAllByActivityId(Long activityId);
    
    /**
     * True when this activity already has this login type, checked without loading rows.
     */
    boolean existsByActivityIdAndLoginType(Long activityId, Long loginType);
    
    List<WebActivityGiveLoginTypeTable> getAllByActivityIdIn(List<Long> activityIds);
    
    /**
     * Same derived query as getAllByActivityId, since get and find prefixes behave alike.
     */
    List<WebActivityGiveLoginTypeTable> findAllByActivityId(Long activityId);
    
    /**
     * Same rows as getAllByActivityIdIn.
     */
    List<WebActivityGiveLoginTypeTable> findAllByActivityIdIn(List<Long> activityIds);
}
