package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebUploadCidTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 过滤业务上传cid文件表Repository类
 * </p >
 *
 */
@Repository
public interface WebUploadCidRepository extends BaseRepository < WebUploadCidTable > {

  /**
   * 根据id查询表
   *
   * @param id id
   * @return WebUploadCidTable
   */
  WebUploadCidTable getFirstById(Long id);

  /**
   * 根据id查询表
   *
   * @param id id
   * @return WebUploadCidTable
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  WebUploadCidTable findFirstById(Long id);

  /**
   * 根据id查询list
   *
   * @param ids ids
   * @return WebUploadCidTable
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  List < WebUploadCidTable > findAllByIdIn(List < Long > ids);

}
