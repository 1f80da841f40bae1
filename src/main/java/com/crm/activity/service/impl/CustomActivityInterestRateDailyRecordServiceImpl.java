/*
 * Stores daily interest-rate records in bulk. batchSave copies each incoming add entity into a new
 * table row by matching property names, then saves the whole list through the repository in one
 * transaction. A failure in any save rolls back the batch.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.CustomActivityInterestRateDailyRecordRepository;
import com.crm.activity.service.CustomActivityInterestRateDailyRecordService;
import com.crm.rely.backend.core.entity.custom.activity.interest.rate.CustomActivityInterestRateDailyRecordAddEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityInterestRateDailyRecordTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CustomActivityInterestRateDailyRecordServiceImpl implements CustomActivityInterestRateDailyRecordService {

    /**
     * Repository that takes the whole list of converted rows in one save call.
     */
    @Autowired
    private CustomActivityInterestRateDailyRecordRepository repository;

    /**
     * 批量新增
     * @param customActivityInterestRateDailyRecordAddEntityList  List<CustomActivityInterestRateDailyRecordAddEntity> 新增实体传入
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void batchSave(List<CustomActivityInterestRateDailyRecordAddEntity> customActivityInterestRateDailyRecordAddEntityList) throws ServiceException {
        // A null or empty input list writes nothing and raises no error.
        if(customActivityInterestRateDailyRecordAddEntityList!=null && !customActivityInterestRateDailyRecordAddEntityList.isEmpty()){
            List<CustomActivityInterestRateDailyRecordTable> list=new ArrayList<>(customActivityInterestRateDailyRecordAddEntityList.size());
            for(CustomActivityInterestRateDailyRecordAddEntity customActivityInterestRateDailyRecordAddEntity:customActivityInterestRateDailyRecordAddEntityList){
                CustomActivityInterestRateDailyRecordTable table=new CustomActivityInterestRateDailyRecordTable();
                // Copies properties that match by name and type. Fields that exist only on the
                // table row keep their defaults.
                BeanUtils.copyProperties(customActivityInterestRateDailyRecordAddEntity,table);
                list.add(table);
            }
            // One repository call covers every row, so under the transaction a failure on any row
            // rolls back the rest.
            repository.save(list);
        }
    }
}
