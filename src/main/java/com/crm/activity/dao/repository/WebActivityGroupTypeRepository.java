package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebActivityGroupTypeTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * web端营销活动适用客户组类型表Repository类
 * </p >
 *
 */
@Repository
public interface WebActivityGroupTypeRepository
    extends BaseRepository < WebActivityGroupTypeTable > {

  /**
   * 根据营销活动ID获取活动适用客户组类型数据
   *
   * @param activityId activityId
   * @return WebActivityGroupTypeTable
   */
  List < WebActivityGroupTypeTable > getAllByActivityId(Long activityId);

  /**
   * 根据营销活动ID List获取活动适用客户组类型数据
   *
   * @param activityIds activityIds
   * @return WebActivityGroupTypeTable
   */
  List < WebActivityGroupTypeTable > getAllByActivityIdIn(List < Long > activityIds);

  /**
   * 根据ActivityId获取对象
   *
   * @param activityId activityId
   * @return 活动适用客户组类型表对象
   */
  List < WebActivityGroupTypeTable > findAllByActivityId(Long activityId);

  /**
   * 根据ActivityId获取对象
   *
   * @param activityId activityId
   * @return 活动适用客户组类型表对象
   */
  List < WebActivityGroupTypeTable > findAllByActivityIdIn(List < Long > activityId);

  /**
   * 根据activityId和groupType查询是否存在
   *
   * @param activityId     activityId
   * @param activityTypeId activityTypeId
   * @return boolean
   */
  boolean existsByActivityIdAndGroupType(Long activityId, Long activityTypeId);

  /**
   * 根据activityId查询是否存在
   *
   * @param loginType activityId
   * @return boolean
   */
  boolean existsByActivityId(Long loginType);
}
