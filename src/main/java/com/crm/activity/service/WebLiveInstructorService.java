/*
 * Declares add, update, delete, single lookup and paged search for live instructor entries, plus
 * an unpaged list form. Every method declares ServiceException.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.live.WebLiveInstructorDto;
import com.crm.rely.backend.core.entity.web.live.WebLiveInstructorAddEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInstructorDeleteEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInstructorSearchListEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInstructorUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;

public interface WebLiveInstructorService {


    void add(WebLiveInstructorAddEntity entity) throws ServiceException;


    void update(WebLiveInstructorUpdateEntity entity)  throws ServiceException;


    void delete(WebLiveInstructorDeleteEntity entity)  throws ServiceException;


    /**
     * Takes a raw Long id and wraps the DTO in a BaseResultDto.
     */
    BaseResultDto<WebLiveInstructorDto> searchSingle(Long id)  throws ServiceException;


    /**
     * pageSearchList and getAllList take the same search entity type; the first returns a paged
     * wrapper, the second a plain list of the same DTO.
     */
    ResultWithPagerDto<WebLiveInstructorDto> pageSearchList(WebLiveInstructorSearchListEntity searchListEntity) throws ServiceException;

    List<WebLiveInstructorDto> getAllList(WebLiveInstructorSearchListEntity searchListEntity) throws ServiceException;
}
