package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityTagTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * web端营销活动标签表Repository类
 * </p >
 *
 */
@Repository
public interface WebActivityTagRepository extends BaseRepository < WebActivityTagTable > {

  /**
   * 根据营销活动ID获取营销活动标签数据
   *
   * @param activityId activityId
   * @return WebActivityTagTable
   */
  List < WebActivityTagTable > getAllByActivityId(Long activityId);

  /**
   * 根据营销活动ID List获取营销活动标签数据
   *
   * @param activityIds activityIds
   * @return WebActivityTagTable
   */
  List < WebActivityTagTable > getAllByActivityIdIn(List < Long > activityIds);

  /**
   * 根据ActivityId获取对象
   *
   * @param activityId activityId
   * @return 营销活动标签表对象
   */
  List < WebActivityTagTable > findAllByActivityId(Long activityId);

  /**
   * 根据ActivityId获取对象
   *
   * @param activityId activityId
   * @return 营销活动标签表对象
   */
  List < WebActivityTagTable > findAllByActivityIdIn(List < Long > activityId);

}
