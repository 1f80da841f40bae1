/*
 * Adds manager comments through a repository and reads them back through a mapper. Each stored row
 * is turned into a DTO by copying properties with matching names. Reads come either as a flat list
 * for a search entity or grouped by hundred id, and both pass through the shared transform step.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.CustomActivityHundredCommentMapper;
import com.crm.activity.dao.repository.CustomActivityHundredCommentRepository;
import com.crm.activity.service.CustomActivityHundredCommentService;
import com.crm.rely.backend.core.dto.custom.activity.hundred.comment.CustomActivityHundredCommentDto;
import com.crm.rely.backend.core.entity.custom.activity.hundred.comment.CustomActivityHundredCommentAddEntity;
import com.crm.rely.backend.core.entity.custom.activity.hundred.comment.CustomActivityHundredCommentSearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityHundredCommentTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The managers' comments on hundred-activity rows.
 */
@Service
public class CustomActivityHundredCommentServiceImpl implements CustomActivityHundredCommentService {

    @Autowired
    private CustomActivityHundredCommentRepository repository;

    @Autowired
    private CustomActivityHundredCommentMapper mapper;

    @Override
    public void add(CustomActivityHundredCommentAddEntity entity) throws ServiceException {
        CustomActivityHundredCommentTable table = new CustomActivityHundredCommentTable();
        BeanUtils.copyProperties(entity, table);
        // The time is set after the property copy, so any add time carried by the entity is
        // replaced by the server clock.
        table.setAddTime(new Date());
        repository.save(table);
    }

    @Override
    public List<CustomActivityHundredCommentDto> selectList(CustomActivityHundredCommentSearchEntity entity) throws ServiceException {
        return transform(mapper.selectList(entity));
    }

    @Override
    public Map<Long, List<CustomActivityHundredCommentDto>> selectListByHundredIds(List<Long> hundredIds) throws ServiceException {
        // A LinkedHashMap keeps the hundred ids in the order the mapper returns their comments.
        // Ids with no comment get no key. A null or empty id list returns the empty map without
        // running the query.
        Map<Long, List<CustomActivityHundredCommentDto>> map = new LinkedHashMap<>();
        if (hundredIds == null || hundredIds.isEmpty()) {
            return map;
        }
        for (CustomActivityHundredCommentDto dto : transform(mapper.selectListByHundredIds(hundredIds))) {
            // Example: comments whose hundred ids are 7, 7 and 9 give {7=[two DTOs], 9=[one DTO]}.
            map.computeIfAbsent(dto.getHundredId(), k -> new ArrayList<>()).add(dto);
        }
        return map;
    }

    /**
     * Copies properties by matching names, so a DTO field with no same-named table field stays at
     * its default. The list is sized to the number of input rows.
     */
    private static List<CustomActivityHundredCommentDto> transform(List<CustomActivityHundredCommentTable> tables) {
        List<CustomActivityHundredCommentDto> dtos = new ArrayList<>(tables.size());
        for (CustomActivityHundredCommentTable table : tables) {
            CustomActivityHundredCommentDto dto = new CustomActivityHundredCommentDto();
            BeanUtils.copyProperties(table, dto);
            dtos.add(dto);
        }
        return dtos;
    }
}
