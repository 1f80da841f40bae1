/*
 * Reads country rows; unlike the other repositories here, it extends JpaRepository with a Long id
 * directly and also accepts JPA Specification queries.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.SysCountryTable;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 国家表Repository类
 * </p >
 *
 */
@Repository
public interface SysCountryRepository
    extends JpaRepository < SysCountryTable, Long >, JpaSpecificationExecutor < SysCountryTable > {

  /**
   * Filters on pid and the started flag and sorts by enName ascending; arguments bind by position,
   * so the capitalised parameter names do not matter.
   */
  List < SysCountryTable > getAllByPidAndValidForStartedOrderByEnName(Long PId,
      Integer ValidForStarted);

  SysCountryTable getByCode(String code);

}
