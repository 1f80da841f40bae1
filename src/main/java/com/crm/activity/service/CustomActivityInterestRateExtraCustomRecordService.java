/*
 * Declares reads and writes of extra custom records: config id lists by id, a full map from Long
 * keys to config id lists, single and bulk adds, and an existence test for an activity and custom
 * id pair.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.entity.custom.activity.interest.rate.CustomActivityInterestRateExtraCustomRecordAddEntity;

import java.util.List;
import java.util.Map;

public interface CustomActivityInterestRateExtraCustomRecordService {
    /**
     * Interface fields are implicitly public static final, and the value of each of these
     * constants is identical to its own name.
     */
    String CUSTOM_ACTIVITY_INTEREST_RATE_TYPE_EXTRA_ACCUMULATE = "CUSTOM_ACTIVITY_INTEREST_RATE_TYPE_EXTRA_ACCUMULATE";
    String CUSTOM_ACTIVITY_INTEREST_RATE_TYPE_BALANCE = "CUSTOM_ACTIVITY_INTEREST_RATE_TYPE_BALANCE";

    List<Long> getConfigByCustomId(Long id);

    List<Long> getConfigByCId(Long id);

    Map<Long, List<Long>> getConfig();

    void add(CustomActivityInterestRateExtraCustomRecordAddEntity addEntity);

    void batchSave(List<CustomActivityInterestRateExtraCustomRecordAddEntity> list);

    boolean exist(Long activityId, Long customId);
}
