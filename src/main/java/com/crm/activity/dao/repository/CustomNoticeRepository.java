/*
 * Fetches the reminder rows of one custom activity, either with a pessimistic write lock or
 * without one.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.CustomNoticeTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 自定义营销活动提醒 Repository类
 * </p >
 *
 */
@Repository
public interface CustomNoticeRepository extends BaseRepository < CustomNoticeTable > {

  /**
   * 根据自定义营销活动的id查询提醒对象
   *
   * @param customId 自定义营销活动的id
   * @return 提醒
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  List < CustomNoticeTable > findAllByCustomId(Long customId);

  /**
   * Runs the same query as findAllByCustomId but takes no row lock, so use it for reads that will
   * not update the rows.
   */
  List < CustomNoticeTable > getAllByCustomId(Long customId);

}
