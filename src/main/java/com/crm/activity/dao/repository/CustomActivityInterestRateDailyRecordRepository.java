/*
 * Repository for CustomActivityInterestRateDailyRecordTable that declares no queries of its own,
 * relying only on what BaseRepository provides.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityInterestRateDailyRecordTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityInterestRateDailyRecordRepository extends BaseRepository<CustomActivityInterestRateDailyRecordTable> {
}
