/*
 * Reads one refusal-reason row by id.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysReasonsRefusalTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 拒绝原因表Repository类
 * </p >
 *
 */

@Repository
public interface SysReasonsRefusalRepository
    extends BaseRepository < SysReasonsRefusalTable > {

  /**
   * Takes the first row with this id, or null when none exists; no lock is taken.
   */
  SysReasonsRefusalTable getFirstById(Long id);

}
