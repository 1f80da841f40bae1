/*
 * Spring Data repository for WebActivityOcFollowTable rows, with no finders beyond those
 * BaseRepository provides.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityOcFollowTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityOcFollowRepository extends BaseRepository<WebActivityOcFollowTable>{
    
}
