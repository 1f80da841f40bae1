/*
 * Reads user info rows by id or IbNo and counts the rows that belong to a custom id.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.UserInfoTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * 用户信息表Repository类
 * </p >
 *
 */
@Repository
public interface UserInfoRepository extends BaseRepository < UserInfoTable > {

  UserInfoTable getFirstById(Long id);

  /**
   * Carries no lock annotation, so it runs the same unlocked query as getFirstById.
   */
  UserInfoTable findFirstById(Long id);

  /**
   * Returns the number of rows with this custom id, or zero when there are none.
   */
  Integer countByCustomId(Long customId);

    UserInfoTable getFirstByIbNo(String ibNo);
}
