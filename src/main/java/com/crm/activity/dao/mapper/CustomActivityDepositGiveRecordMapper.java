/*
 * Reads deposit give records, either all raw rows of one activity or the cancelled-login views for
 * one activity id or a list of them.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.pojo.table.CustomActivityDepositGiveRecordTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityDepositGiveRecordView;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityDepositGiveRecordMapper {
    List<CustomActivityDepositGiveRecordTable> getAllByActivityId(Long activityId);

    List<CustomActivityDepositGiveRecordView> getCancelActivityLoginByActivityId(Long activityId);

    List<CustomActivityDepositGiveRecordView> getCancelActivityLoginByActivityIds(List<Long> ids);
}
