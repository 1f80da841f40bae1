/*
 * Reads one system notice row by id.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebNoticeTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * web端系统通知表Repository类
 * </p >
 *
 */

@Repository
public interface WebNoticeRepository extends BaseRepository < WebNoticeTable > {

  /**
   * Returns the first row with this id, or null when none exists; it takes no lock.
   */
  WebNoticeTable getFirstById(Long id);

}
