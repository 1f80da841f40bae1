/*
 * Reads notice-record rows by id, id list, custom id and read flag; every lookup except
 * getFirstById takes a pessimistic write lock, so those calls must run inside a transaction.
 */
package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebNoticeRecordTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import javax.persistence.LockModeType;

import org.springframework.data.jpa.repository.Lock;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 通知记录表Repository类
 * </p >
 *
 */
@Repository
public interface WebNoticeRecordRepository extends BaseRepository < WebNoticeRecordTable > {

  /**
   * Reads the row without locking it, and returns null when the id has no row.
   */
  WebNoticeRecordTable getFirstById(Long id);

  @Lock(LockModeType.PESSIMISTIC_WRITE)
  WebNoticeRecordTable findFirstById(Long id);

  /**
   * The explicit query replaces the derived one, so despite the name it returns all rows whose id
   * is in the list, not just the first; #{#entityName} resolves to the entity's name.
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  @Query("select t from #{#entityName} t where t.id in ?1")
  List < WebNoticeRecordTable > findFirstByIdIn(List < Long > id);

  /**
   * Locks only the rows that match all three conditions, for example ids [1, 2] of custom 7 that
   * also have the given read value.
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  List < WebNoticeRecordTable > findAllByIdInAndCustomIdAndRead(List < Long > id, Long customId,
      Integer read);

  /**
   * Locks every row of the custom id that has the given read value.
   */
  @Lock(LockModeType.PESSIMISTIC_WRITE)
  List < WebNoticeRecordTable > findAllByCustomIdAndRead(Long customId, Integer read);

}
