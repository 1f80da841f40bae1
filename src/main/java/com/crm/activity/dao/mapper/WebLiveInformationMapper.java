/*
 * MyBatis mapper for live information: countList returns an Integer for a search entity, and
 * pageList returns DTOs for that same entity instead of table rows.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.dto.web.live.WebLiveInformationDto;
import com.crm.rely.backend.core.entity.web.live.WebLiveInformationSearchListEntity;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @ClassName WebLiveInformationMapper
 * @Description 直播信息mapper
 **/
@Repository
public interface WebLiveInformationMapper {
    Integer countList(WebLiveInformationSearchListEntity entity);

    List<WebLiveInformationDto> pageList(WebLiveInformationSearchListEntity entity);
}
