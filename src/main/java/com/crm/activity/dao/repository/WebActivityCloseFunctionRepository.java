package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityCloseFunctionTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * web端营销活动底部小功能表Repository类
 * </p >
 *
 */
@Repository
public interface WebActivityCloseFunctionRepository
    extends BaseRepository < WebActivityCloseFunctionTable > {

  /**
   * 根据营销活动ID获取底部小功能数据
   *
   * @param activityId activityId
   * @return WebActivityCloseFunctionTable
   */
  List < WebActivityCloseFunctionTable > getAllByActivityId(Long activityId);

  /**
   * 根据营销活动ID List获取底部小功能数据
   *
   * @param activityIds activityIds
   * @return WebActivityCloseFunctionTable
   */
  List < WebActivityCloseFunctionTable > getAllByActivityIdIn(List < Long > activityIds);

  /**
   * 根据ActivityId获取对象
   *
   * @param activityId activityId
   * @return WebActivityCloseFunctionTable对象
   */
  List < WebActivityCloseFunctionTable > findAllByActivityId(Long activityId);

  /**
   * 根据ActivityId获取对象
   *
   * @param activityId activityId
   * @return WebActivityCloseFunctionTable对象
   */
  List < WebActivityCloseFunctionTable > findAllByActivityIdIn(List < Long > activityId);

}
