/*
 * Reads information-content rows by id or id list; the find methods take a pessimistic write lock
 * for updates inside a transaction, while the get methods read the same rows unlocked.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebInformationTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * web端资讯内容表Repository类
 * </p >
 *
 */
@Repository
public interface WebInformationRepository extends BaseRepository < WebInformationTable > {

  /**
   * 根据ID获取对象
   *
   * @param id id
   * @return 资讯内容表WebInformationTable
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  WebInformationTable findFirstById(Long id);

  /**
   * Unlocked counterpart of findFirstById; it returns null when no row has the id.
   */
  WebInformationTable getFirstById(Long id);

  /**
   * 根据ID获取list
   *
   * @param ids ids
   * @return 资讯内容表WebInformationTable List
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  List < WebInformationTable > findAllByIdIn(List < Long > ids);

  /**
   * Returns every row whose id is not in the given list, without locking.
   */
  List < WebInformationTable > getAllByIdNotIn(List < Long > ids);
}
