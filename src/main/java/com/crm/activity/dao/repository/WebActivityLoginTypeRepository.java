package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityLoginTypeTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * web端营销活动适用登录类型表Repository类
 * </p >
 *
 */
@Repository
public interface WebActivityLoginTypeRepository
    extends BaseRepository < WebActivityLoginTypeTable > {

  /**
   * 根据营销活动ID获取活动适用登录类型数据
   *
   * @param activityId activityId
   * @return WebActivityLoginTypeTable
   */
  List < WebActivityLoginTypeTable > getAllByActivityId(Long activityId);

  /**
   * 根据ID和登录类型查询
   *
   * @param activityId activityId
   * @param loginType  loginType
   * @return boolean
   */
  boolean existsByActivityIdAndLoginType(Long activityId, Long loginType);

  /**
   * 根据营销活动ID List获取活动适用登录类型数据
   *
   * @param activityIds activityIds
   * @return WebActivityLoginTypeTable
   */
  List < WebActivityLoginTypeTable > getAllByActivityIdIn(List < Long > activityIds);

  /**
   * 根据ActivityId获取对象
   *
   * @param activityId activityId
   * @return 活动适用登录类型表对象
   */
  List < WebActivityLoginTypeTable > findAllByActivityId(Long activityId);

  /**
   * 根据ActivityId获取对象
   *
   * @param activityId activityId
   * @return 活动适用登录类型表对象
   */
  List < WebActivityLoginTypeTable > findAllByActivityIdIn(List < Long > activityId);

}
