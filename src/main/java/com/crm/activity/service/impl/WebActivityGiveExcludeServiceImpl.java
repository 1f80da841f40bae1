/*
 * Keeps, for each activity, a set of exclusion rows that each hold one agent number. save replaces
 * an activity's whole set from a comma-separated string, and delete drops the rows of several
 * activities at once. Both run in transactions that also roll back on checked exceptions.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.WebActivityGiveExcludeRepository;
import com.crm.activity.service.WebActivityGiveExcludeService;
import com.crm.rely.backend.core.pojo.table.WebActivityGiveExcludeTable;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WebActivityGiveExcludeServiceImpl implements WebActivityGiveExcludeService {

    @Autowired
    private WebActivityGiveExcludeRepository webActivityGiveAgentRepository;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(String excludeIbNos, Long activityId) throws ServiceException {

        //先删除再添加
        List<WebActivityGiveExcludeTable> delList = webActivityGiveAgentRepository.getAllByActivityId(activityId);
        // Existing rows are removed first so the new string fully replaces the old set, and a null
        // or empty string therefore just clears the activity.
        if (delList != null && delList.size() > 0) {
            webActivityGiveAgentRepository.delete(delList);
        }
        //添加
        if (!Strings.isNullOrEmpty(excludeIbNos)) {
            List<WebActivityGiveExcludeTable> list = new ArrayList<>();
            // One row per comma-separated value, stored without trimming: "a,b" gives two rows,
            // and String.split drops trailing empties, so "a,b," also gives two.
            for (String excludeIbNo : excludeIbNos.split(",")) {
                WebActivityGiveExcludeTable table = new WebActivityGiveExcludeTable();
                table.setActivityId(activityId);
                table.setAgentIbNo(excludeIbNo);
                list.add(table);
            }
            webActivityGiveAgentRepository.save(list);
        }
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<Long> activityIds) throws ServiceException {
        // Null or empty input, or no matching rows, returns quietly without raising
        // info_not_found.
        if (activityIds == null || activityIds.size() <= 0) {
            return;
        }
        List<WebActivityGiveExcludeTable> tables = webActivityGiveAgentRepository.findAllByActivityIdIn(activityIds);
        if (tables == null || tables.size() <= 0) {
            return;
        }
        webActivityGiveAgentRepository.delete(tables);
    }
}
