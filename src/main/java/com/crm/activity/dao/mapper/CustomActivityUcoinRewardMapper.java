/*
 * Reads Ucoin reward rows for paged listing; both queries take the same search entity type, and
 * pageList returns table rows rather than views.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.ucoin.CustomActivityUcoinRewardSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityUcoinRewardTable;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface CustomActivityUcoinRewardMapper {

    Integer countList(CustomActivityUcoinRewardSearchEntity searchEntity);

    List<CustomActivityUcoinRewardTable> pageList(CustomActivityUcoinRewardSearchEntity searchEntity);
}
