/*
 * Gives access to ActivityBaidu202406 rows through BaseRepository alone, declaring no query
 * methods of its own.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.ActivityBaidu202406Table;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface ActivityBaidu202406Repository extends BaseRepository<ActivityBaidu202406Table> {

}
