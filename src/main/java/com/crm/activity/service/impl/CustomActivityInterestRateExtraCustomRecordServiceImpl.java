/*
 * Reads and writes the records that link a customer to the extra interest-rate configs it has
 * used. Lookups return config ids per customer id, per cId, or grouped for all customers. When no
 * record matches, they answer null rather than an empty list or map, and the config service
 * null-checks for that. A single add skips a customer–config pair that already exists, while a
 * batch save stores every entity without that check.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.CustomActivityInterestRateExtraCustomRecordRepository;
import com.crm.activity.service.CustomActivityInterestRateExtraCustomRecordService;
import com.crm.rely.backend.core.entity.custom.activity.interest.rate.CustomActivityInterestRateExtraCustomRecordAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityInterestRateExtraCustomRecordTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomActivityInterestRateExtraCustomRecordServiceImpl implements CustomActivityInterestRateExtraCustomRecordService {

    @Autowired
    private CustomActivityInterestRateExtraCustomRecordRepository repository;

    /**
     * 根据客户id查询所有的活动加息配置id
     */
    @Override
    public List<Long> getConfigByCustomId(Long customId) {
        List<CustomActivityInterestRateExtraCustomRecordTable> list = repository.getAllByCustomId(customId);
        // No matching records returns null, not an empty list.
        if (list.isEmpty()) {
            return null;
        }
        // distinct drops repeated config ids when a customer has several records for the same
        // config.
        return list.stream().map(CustomActivityInterestRateExtraCustomRecordTable::getExtraConfigId).distinct().collect(
                Collectors.toList());
    }

    @Override
    public List<Long> getConfigByCId(Long cId) {
        // This is the same lookup as the customer-id version, keyed by cId; it also returns null
        // when nothing matches.
        List<CustomActivityInterestRateExtraCustomRecordTable> list = repository.getAllByCId(cId);
        if (list.isEmpty()) {
            return null;
        }
        return list.stream().map(CustomActivityInterestRateExtraCustomRecordTable::getExtraConfigId).distinct().collect(
                Collectors.toList());
    }

    @Override
    public Map<Long, List<Long>> getConfig() {
        // Records (A,1), (A,2), (B,1) are grouped into {A=[1,2], B=[1]}; ids are not de-duplicated
        // here, and an empty table returns null.
        List<CustomActivityInterestRateExtraCustomRecordTable> list = repository.getAllByIdNotNull();
        if (list.isEmpty()) {
            return null;
        }
        Map<Long, List<Long>> customIdConfigMap = new HashMap<>(list.size());
        for (CustomActivityInterestRateExtraCustomRecordTable table : list) {
            // The fresh list is kept only when the customer has no entry yet; for existing keys,
            // put stores the same list back.
            List<Long> configIds = customIdConfigMap.getOrDefault(table.getCustomId(), new ArrayList<>());
            configIds.add(table.getExtraConfigId());
            customIdConfigMap.put(table.getCustomId(), configIds);
        }
        return customIdConfigMap;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void add(CustomActivityInterestRateExtraCustomRecordAddEntity entity) {
        // The existence check and the insert run in one transaction, and an existing pair makes
        // the call a no-op.
        if (repository.existsByCustomIdAndExtraConfigId(entity.getCustomId(),entity.getExtraConfigId())) {
            return;
        }
        CustomActivityInterestRateExtraCustomRecordTable table = new CustomActivityInterestRateExtraCustomRecordTable();
        BeanUtils.copyProperties(entity, table);
        repository.save(table);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void batchSave(List<CustomActivityInterestRateExtraCustomRecordAddEntity> entities) {
        // Null or empty input does nothing; unlike add, entities are not checked against stored
        // pairs before saving.
        if (entities == null || entities.isEmpty()) {
            return;
        }
        List<CustomActivityInterestRateExtraCustomRecordTable> tables = entities.stream()
                .map(entity -> {
                    CustomActivityInterestRateExtraCustomRecordTable table = new CustomActivityInterestRateExtraCustomRecordTable();
                    BeanUtils.copyProperties(entity, table);
                    return table;
                })
                .collect(Collectors.toList());
        repository.save(tables);
    }

    @Override
    public boolean exist(Long configId, Long customId) {
        // configId is the first parameter here, but the repository query takes customId first, so
        // the arguments are swapped on purpose.
        return repository.existsByCustomIdAndExtraConfigId(customId,configId);
    }
}
