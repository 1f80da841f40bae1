/*
 * Serves paged listing of activity country rows, with countList and pageList both driven by the
 * same search entity type.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.activity.country.WebActivityCountrySearchEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityCountryTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * WebActivityCountryMapper
 * 国家简单介绍
 */
@Repository
public interface WebActivityCountryMapper {

    Integer countList(WebActivityCountrySearchEntity searchEntity);

    List<WebActivityCountryTable> pageList(WebActivityCountrySearchEntity searchEntity);

}
