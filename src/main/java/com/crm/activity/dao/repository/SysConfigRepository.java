/*
 * Reads system configuration rows by code, either several at once or one at a time.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysConfigTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 系统配置表Repository类
 * </p >
 *
 */
@Repository
public interface SysConfigRepository extends BaseRepository < SysConfigTable > {

  /**
   * Returns the rows whose code is in the list; a code with no row is simply absent from the
   * result.
   */
  List < SysConfigTable > getByCodeIn(List < String > codes);

  SysConfigTable getByCode(String code);

}
