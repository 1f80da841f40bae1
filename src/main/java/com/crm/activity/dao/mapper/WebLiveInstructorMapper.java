/*
 * MyBatis mapper for live instructors: countList returns an Integer and pageList returns table
 * rows, both for the same search entity, so no DTOs are produced here.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.live.WebLiveInstructorSearchListEntity;
import com.crm.rely.backend.core.pojo.table.WebLiveInstructorTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @ClassName WebLiveInstructorMapper
 * @Description 直播导师管理mapper
 **/
@Repository
public interface WebLiveInstructorMapper {
    Integer countList(WebLiveInstructorSearchListEntity entity);

    List<WebLiveInstructorTable> pageList(WebLiveInstructorSearchListEntity entity);
}
