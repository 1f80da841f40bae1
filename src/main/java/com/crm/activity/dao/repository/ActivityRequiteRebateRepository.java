/*
 * Looks up requite rebate rows by IB number.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.ActivityRequiteRebateTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface ActivityRequiteRebateRepository extends BaseRepository<ActivityRequiteRebateTable> {

    /**
     * Returns a single entity without First, so Spring Data fails when more than one row matches
     * and returns null when none match.
     */
    ActivityRequiteRebateTable getByIbNo(String ibNo);
}
