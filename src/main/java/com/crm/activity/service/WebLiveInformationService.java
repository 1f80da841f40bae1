/*
 * Declares add, update, delete, single lookup and paged search for live information entries, plus
 * validation and upload of a Spring MultipartFile. Single lookup takes a raw Long id and wraps its
 * DTO in a BaseResultDto.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.live.WebLiveInformationDto;
import com.crm.rely.backend.core.entity.web.live.WebLiveInformationAddEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInformationDeleteEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInformationSearchListEntity;
import com.crm.rely.backend.core.entity.web.live.WebLiveInformationUpdateEntity;
import com.crm.rely.backend.exception.ServiceException;

import org.springframework.web.multipart.MultipartFile;

public interface WebLiveInformationService {


    void add(WebLiveInformationAddEntity entity) throws ServiceException;


    void update(WebLiveInformationUpdateEntity entity)  throws ServiceException;


    void delete(WebLiveInformationDeleteEntity entity)  throws ServiceException;


    /**
     * Wraps the single DTO in BaseResultDto, while pageSearchList returns a paged wrapper of the
     * same DTO type.
     */
    BaseResultDto<WebLiveInformationDto> searchSingle(Long id)  throws ServiceException;


    ResultWithPagerDto<WebLiveInformationDto> pageSearchList(WebLiveInformationSearchListEntity searchListEntity) throws ServiceException;

    /**
     * Returns nothing, so it can report a problem with the file only by throwing ServiceException.
     */
    void validated(MultipartFile file)  throws ServiceException;

    /**
     * Returns a String for the uploaded file and declares the broad Exception rather than
     * ServiceException.
     */
    String uploadFile(MultipartFile file) throws Exception;

}
