package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebInformationTagTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * web端资讯标签表Repository类
 * </p >
 *
 */
@Repository
public interface WebInformationTagRepository extends BaseRepository < WebInformationTagTable > {

  /**
   * 根据资讯ID获取资讯标签数据
   *
   * @param informationId informationId
   * @return WebInformationTagTable
   */
  List < WebInformationTagTable > getAllByInformationId(Long informationId);

  /**
   * 根据资讯ID获取资讯标签数据
   *
   * @param informationId informationId
   * @return WebInformationTagTable
   */
  List < WebInformationTagTable > findAllByInformationId(Long informationId);

  /**
   * Same derived query as getAllByInformationIdIn below, and neither takes a lock. Rows for all
   * ids come back in one list, so group them by informationId.
   */
  List < WebInformationTagTable > findAllByInformationIdIn(List < Long > informationId);

  /**
   * 根据资讯ID获取资讯标签数据
   *
   * @param informationId informationId
   * @return WebInformationTagTable
   */
  List < WebInformationTagTable > getAllByInformationIdIn(List < Long > informationId);
}
