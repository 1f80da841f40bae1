/*
 * Fetches the single survey row of a custom activity by its id, with or without a pessimistic
 * write lock.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomSurveyTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 自定义营销活动问卷调查 Repository类
 * </p >
 *
 */
@Repository
public interface CustomSurveyRepository extends BaseRepository < CustomSurveyTable > {

  /**
   * 根据自定义营销活动的id查询问卷调查
   *
   * @param customId 自定义营销活动id
   * @return 自定义营销活动问卷调查
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  CustomSurveyTable findFirstByCustomId(Long customId);

  /**
   * Unlocked twin of findFirstByCustomId; First caps the result at one row, and null comes back
   * when no row matches.
   */
  CustomSurveyTable getFirstByCustomId(Long customId);

}
