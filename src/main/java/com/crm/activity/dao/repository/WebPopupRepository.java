/*
 * Reads popup rows by id or id list; the find methods lock the rows for writing, and the get
 * methods read them without a lock.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebPopupTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 弹框表Repository类
 * </p >
 *
 */
@Repository
public interface WebPopupRepository extends BaseRepository < WebPopupTable > {

  /**
   * 根据id查询表
   *
   * @param id id
   * @return WebPopupTable
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  WebPopupTable findFirstById(Long id);

  /**
   * Unlocked counterpart of findFirstById; it returns null when no row has the id.
   */
  WebPopupTable getFirstById(Long id);

  /**
   * 根据id查询list
   *
   * @param ids ids
   * @return WebPopupTable
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  List < WebPopupTable > findAllByIdIn(List < Long > ids);

  /**
   * Returns all popup rows whose id is outside the given list, without locking them.
   */
  List < WebPopupTable > getAllByIdNotIn(List < Long > ids);

}
