/*
 * Builds lists of extra interest-rate configurations for a customer. Each config gets a use flag
 * of 1 when the customer's records reference its id, and 0 otherwise. Every method loads all
 * configs from the repository and compares their ids with the config ids the custom-record service
 * returns, looked up by one customer id, by one cId, or for all customers at once. The batch form
 * returns only unused configs per customer and reads the record table once instead of once per
 * customer.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.CustomActivityInterestRateExtraConfigRepository;
import com.crm.activity.service.CustomActivityInterestRateExtraConfigService;
import com.crm.activity.service.CustomActivityInterestRateExtraCustomRecordService;
import com.crm.rely.backend.core.dto.custom.activity.interest.rate.CustomActivityInterestRateExtraConfigDto;
import com.crm.rely.backend.core.pojo.table.CustomActivityInterestRateExtraConfigTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CustomActivityInterestRateExtraConfigServiceImpl implements CustomActivityInterestRateExtraConfigService {

    @Autowired
    private CustomActivityInterestRateExtraConfigRepository repository;

    @Autowired
    private CustomActivityInterestRateExtraCustomRecordService customActivityInterestRateExtraCustomRecordService;

    @Override
    public List<CustomActivityInterestRateExtraConfigDto> getExtraConfigByCustomId(Long customId) {
        // Every method starts from the full config table, so the result size is bounded by the
        // number of configs, not by the number of records.
        List<CustomActivityInterestRateExtraConfigTable> tables = repository.getAllByIdNotNull();
        if( tables == null){
            return null;
        }
        List<CustomActivityInterestRateExtraConfigDto> dtos = new ArrayList<>(tables.size());
        // A null here means the customer has no records, so every config falls to the else branch
        // and gets use 0.
        List<Long> useIds = customActivityInterestRateExtraCustomRecordService.getConfigByCustomId(customId);
        for (CustomActivityInterestRateExtraConfigTable table : tables){
            CustomActivityInterestRateExtraConfigDto dto = new CustomActivityInterestRateExtraConfigDto();
            // With configs 1, 2, 3 and used ids [2], this yields use flags 0, 1, 0 in repository
            // order; a null table returns null, while an empty table gives an empty list.
            if (useIds != null && useIds.contains(table.getId())) {
                BeanUtils.copyProperties(table,dto);
                dto.setUse(1);
            }else {
                BeanUtils.copyProperties(table,dto);
                dto.setUse(0);
            }
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * This applies the same flagging as getExtraConfigByCustomId, but the used ids are looked up
     * by cId instead of customId.
     */
    @Override
    public List<CustomActivityInterestRateExtraConfigDto> getExtraConfigByCId(Long cId) {
        List<CustomActivityInterestRateExtraConfigTable> tables = repository.getAllByIdNotNull();
        if( tables == null){
            return null;
        }
        List<CustomActivityInterestRateExtraConfigDto> dtos = new ArrayList<>(tables.size());
        List<Long> useIds = customActivityInterestRateExtraCustomRecordService.getConfigByCId(cId);
        for (CustomActivityInterestRateExtraConfigTable table : tables){
            CustomActivityInterestRateExtraConfigDto dto = new CustomActivityInterestRateExtraConfigDto();
            if (useIds != null && useIds.contains(table.getId())) {
                BeanUtils.copyProperties(table,dto);
                dto.setUse(1);
            }else {
                BeanUtils.copyProperties(table,dto);
                dto.setUse(0);
            }
            dtos.add(dto);
        }
        return dtos;
    }

    /**
     * Only configs the customer has not used are kept, so with configs 1, 2, 3 and used ids [2] it
     * returns configs 1 and 3, both with use 0.
     */
    @Override
    public List<CustomActivityInterestRateExtraConfigDto> getExtraConfigNotUse(Long customId) {
        List<CustomActivityInterestRateExtraConfigTable> tables = repository.getAllByIdNotNull();
        if( tables == null){
            return null;
        }
        List<CustomActivityInterestRateExtraConfigDto> dtos = new ArrayList<>(tables.size());
        List<Long> useIds = customActivityInterestRateExtraCustomRecordService.getConfigByCustomId(customId);
        for (CustomActivityInterestRateExtraConfigTable table : tables){
            if (useIds == null || !useIds.contains(table.getId())) {
                CustomActivityInterestRateExtraConfigDto dto = new CustomActivityInterestRateExtraConfigDto();
                BeanUtils.copyProperties(table,dto);
                dto.setUse(0);
                dtos.add(dto);
            }
        }
        return dtos;
    }

    /**
     * Each requested customer id gets an entry, which is an empty list when it has used every
     * config. An empty or null id list, or no configs at all, yields an immutable empty map rather
     * than null.
     */
    @Override
    public Map<Long, List<CustomActivityInterestRateExtraConfigDto>> getExtraConfigNotUse(List<Long> customIds) {
        if (customIds == null || customIds.isEmpty()) {
            return Collections.emptyMap();
        }
        List<CustomActivityInterestRateExtraConfigTable> tables = repository.getAllByIdNotNull();
        if (tables == null || tables.isEmpty()) {
            return Collections.emptyMap();
        }
        // One query for all customers' records replaces a per-customer lookup. It returns null
        // when no records exist, and the null check below treats that as nothing used.
        Map<Long, List<Long>> customIdConfigMap = customActivityInterestRateExtraCustomRecordService.getConfig();
        Map<Long, List<CustomActivityInterestRateExtraConfigDto>> resultMap = new HashMap<>(customIds.size());
        for (Long customId : customIds) {
            List<CustomActivityInterestRateExtraConfigDto> dtos = new ArrayList<>(10);
            List<Long> usedConfigIds =
                (customIdConfigMap == null) ? null : customIdConfigMap.getOrDefault(customId, null);
            for (CustomActivityInterestRateExtraConfigTable table : tables) {
                // 已使用的配置不获取
                if (usedConfigIds != null && usedConfigIds.contains(table.getId())) {
                    continue;
                }
                CustomActivityInterestRateExtraConfigDto dto = new CustomActivityInterestRateExtraConfigDto();
                BeanUtils.copyProperties(table, dto);
                dto.setUse(0);
                dtos.add(dto);
            }
            resultMap.put(customId, dtos);
        }
        return resultMap;
    }

}
