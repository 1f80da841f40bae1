package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * web端营销活动表Repository类
 * </p >
 *
 */
@Repository
public interface WebActivityRepository extends BaseRepository < WebActivityTable > {

  /**
   * 根据活动id获取数据
   *
   * @param activityId 活动id
   * @return 活动相关对象
   */

  WebActivityTable getFirstById(Long activityId);

  /**
   * 根据活动id获取数据,并加锁
   *
   * @param id active id
   * @return 活动相关对象
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  WebActivityTable findFirstById(Long id);

  /**
   * 根据活动id获取数据,并加锁
   *
   * @param ids active id
   * @return 活动相关对象
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  List < WebActivityTable > findAllByIdIn(List < Long > ids);

}
