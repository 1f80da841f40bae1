package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.UserInformationTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 用户资讯表Repository类
 * </p >
 *
 */
@Repository
public interface UserInformationRepository extends BaseRepository < UserInformationTable > {

  /**
   * 根据用户资讯的id查询对象
   *
   * @param id 用户资讯的id
   * @return 用户资讯对象
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  UserInformationTable findFirstById(Long id);

  /**
   * 根据ID批量获取用户资讯对象
   *
   * @param ids ids
   * @return 用户资讯对象List
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  List < UserInformationTable > findAllByIdIn(List < Long > ids);

  /**
   * 根据userId、webInformationId查询数据的唯一性
   *
   * @param userId           userId
   * @param webInformationId webInformationId
   * @return boolean
   */
  boolean existsByUserIdAndWebInformationId(Long userId, Long webInformationId);

}
