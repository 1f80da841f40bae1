/*
 * Unlocked derived-query repository for CustomActivityInterestRateExtraCustomRecordTable, read by
 * customId, cId or extraConfigId.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomActivityInterestRateExtraCustomRecordTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityInterestRateExtraCustomRecordRepository extends BaseRepository<CustomActivityInterestRateExtraCustomRecordTable> {
    List<CustomActivityInterestRateExtraCustomRecordTable> getAllByCustomId(Long customId);

    List<CustomActivityInterestRateExtraCustomRecordTable> getAllByCId(Long cId);

    /**
     * Returns a boxed Boolean that is true when a record links this customId to this
     * extraConfigId.
     */
    Boolean existsByCustomIdAndExtraConfigId(Long customId, Long extraConfigId);

    /**
     * Batch form of getAllByCustomId, returning rows whose customId is any value in the list.
     */
    List<CustomActivityInterestRateExtraCustomRecordTable> getAllByCustomIdIn(List<Long> customIds);

    List<CustomActivityInterestRateExtraCustomRecordTable> getAllByIdNotNull();
}
