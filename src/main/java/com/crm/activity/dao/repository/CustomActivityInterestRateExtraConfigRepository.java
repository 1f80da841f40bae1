/*
 * Repository for CustomActivityInterestRateExtraConfigTable with one extra derived query.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityInterestRateExtraConfigTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityInterestRateExtraConfigRepository extends BaseRepository<CustomActivityInterestRateExtraConfigTable> {
    /**
     * Loads every row with a non-null id, without locking.
     */
    List<CustomActivityInterestRateExtraConfigTable> getAllByIdNotNull();
}
