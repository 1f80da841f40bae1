/*
 * Contract for adding and reading managers' comments on hundred-activity rows, either for one
 * search or batched by row id.
 */
package com.crm.activity.service;

import com.crm.rely.backend.core.dto.custom.activity.hundred.comment.CustomActivityHundredCommentDto;
import com.crm.rely.backend.core.entity.custom.activity.hundred.comment.CustomActivityHundredCommentAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.comment.CustomActivityHundredCommentSearchEntity;
import com.crm.rely.backend.exception.ServiceException;

import java.util.List;
import java.util.Map;

/**
 * The managers' comments on hundred-activity rows.
 */
public interface CustomActivityHundredCommentService {

    /**
     * Adds one comment from the entity.
     */
    void add(CustomActivityHundredCommentAddEntity entity) throws ServiceException;

    /**
     * Comments matching the search entity, as a flat list.
     */
    List<CustomActivityHundredCommentDto> selectList(CustomActivityHundredCommentSearchEntity entity) throws ServiceException;

    /**
     * The comments of several rows, by row id.
     */
    Map<Long, List<CustomActivityHundredCommentDto>> selectListByHundredIds(List<Long> hundredIds) throws ServiceException;
}
