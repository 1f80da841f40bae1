/*
 * Lists the follow rows recorded for one oc id.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.pojo.table.WebActivityOcFollowTable;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityOcFollowMapper {

    List<WebActivityOcFollowTable> followList(Long ocId);
}
