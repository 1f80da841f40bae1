/*
 * Serves paged listing of ebook rows, with one search-list entity type driving both the count and
 * the page query.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.book.WebEbookSearchListEntity;
import com.crm.rely.backend.core.pojo.table.WebEbookTable;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface WebEbookMapper  {

    Integer countList(WebEbookSearchListEntity searchEntity);

    List<WebEbookTable> pageList(WebEbookSearchListEntity searchEntity);

}
