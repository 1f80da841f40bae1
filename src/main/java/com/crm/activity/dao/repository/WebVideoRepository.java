/*
 * Reads video-content rows by id or id list; the find methods hold a pessimistic write lock for
 * updates in a transaction, and the get methods read without one.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebVideoTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * web端视频内容表Repository类
 * </p >
 *
 */
@Repository
public interface WebVideoRepository extends BaseRepository < WebVideoTable > {

  /**
   * 根据ID获取对象
   *
   * @param id id
   * @return 视频内容表WebVideoTable
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  WebVideoTable findFirstById(Long id);

  /**
   * Unlocked counterpart of findFirstById; it returns null when no row has the id.
   */
  WebVideoTable getFirstById(Long id);

  /**
   * 根据ID获取list
   *
   * @param ids ids
   * @return 视频内容表WebVideoTable
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  List < WebVideoTable > findAllByIdIn(List < Long > ids);

  /**
   * Returns every video row whose id is not in the given list, without taking a lock.
   */
  List < WebVideoTable > getAllByIdNotIn(List < Long > id);

}
