/*
 * Looks up one email template row by its code.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysEmailTemplateTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

@Repository
public interface SysEmailTemplateRepository extends BaseRepository < SysEmailTemplateTable > {

  /**
   * Single-result query: it returns null when no row has the code and fails when more than one
   * does.
   */
  SysEmailTemplateTable getByCode(String code);

}
