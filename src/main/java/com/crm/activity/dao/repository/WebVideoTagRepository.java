package com.crm.activity.dao.repository;

import com.crm.rely.backend.core.pojo.table.WebVideoTagTable;
import com.crm.rely.backend.dao.repository.BaseRepository;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * <p>
 * web端视频标签表Repository类
 * </p >
 *
 */
@Repository
public interface WebVideoTagRepository extends BaseRepository < WebVideoTagTable > {

  /**
   * 根据VideoId获取视频标签数据
   *
   * @param videoId videoId
   * @return WebVideoTagTable
   */
  List < WebVideoTagTable > getAllByVideoId(Long videoId);

  /**
   * 根据VideoId获取视频标签数据
   *
   * @param videoId videoId
   * @return WebVideoTagTable
   */
  List < WebVideoTagTable > findAllByVideoId(Long videoId);

  /**
   * Same derived query as getAllByVideoIdIn below, and neither takes a lock. Rows for all ids come
   * back in one list, so group them by videoId.
   */
  List < WebVideoTagTable > findAllByVideoIdIn(List < Long > videoId);

  /**
   * 根据VideoId获取视频标签数据
   *
   * @param videoId videoId
   * @return WebVideoTagTable
   */
  List < WebVideoTagTable > getAllByVideoIdIn(List < Long > videoId);
}
