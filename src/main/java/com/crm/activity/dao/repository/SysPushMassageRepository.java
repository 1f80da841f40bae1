/*
 * Reads one push-message row by id.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysPushMassageTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 推送管理表Repository类
 * </p >
 *
 */

@Repository
public interface SysPushMassageRepository extends BaseRepository < SysPushMassageTable > {

  /**
   * Takes the first row with this id, or null when none exists; no lock is taken.
   */
  SysPushMassageTable getFirstById(Long id);

}
