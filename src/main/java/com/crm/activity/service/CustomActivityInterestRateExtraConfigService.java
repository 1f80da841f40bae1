/*
 * Declares lookups of extra interest rate configuration DTOs by id, plus an overload of
 * getExtraConfigNotUse that takes a list of ids and returns a map keyed by Long with a DTO list
 * per key; no method declares a checked exception.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.custom.activity.interest.rate.CustomActivityInterestRateExtraConfigDto;

import java.util.List;
import java.util.Map;

public interface CustomActivityInterestRateExtraConfigService {
    List<CustomActivityInterestRateExtraConfigDto> getExtraConfigByCustomId(Long id);

    List<CustomActivityInterestRateExtraConfigDto> getExtraConfigByCId(Long id);

    List<CustomActivityInterestRateExtraConfigDto> getExtraConfigNotUse(Long id);

    Map<Long, List<CustomActivityInterestRateExtraConfigDto>> getExtraConfigNotUse(List<Long> idList);
}
