/*
 * Reads CID detail rows by id and by upload file id; every method except getFirstById takes a
 * pessimistic write lock, so those calls need an open transaction.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebUploadCidDetailTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 过滤业务CID列表Repository类
 * </p >
 *
 */
@Repository
public interface WebUploadCidDetailRepository extends BaseRepository < WebUploadCidDetailTable > {

  /**
   * 根据id查询表
   *
   * @param id id
   * @return WebUploadCidDetailTable
   */
  WebUploadCidDetailTable getFirstById(Long id);

  /**
   * Locked version of getFirstById; the row stays locked until the surrounding transaction ends.
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  WebUploadCidDetailTable findFirstById(Long id);

  /**
   * 根据id查询表
   *
   * @param ids         ids
   * @param uploadCidId uploadCidId
   * @return WebUploadCidDetailTable
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  List < WebUploadCidDetailTable > findAllByIdInAndUploadCidId(List < Long > ids,
      Long uploadCidId);

  /**
   * Takes a list of upload file ids and write-locks the rows it returns, like the other find
   * methods here.
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  List < WebUploadCidDetailTable > findAllByAndUploadCidIdIn(List < Long > uploadCidIds);

}
