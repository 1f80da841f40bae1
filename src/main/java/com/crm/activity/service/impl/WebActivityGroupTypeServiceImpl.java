/*
 * Keeps the group-type settings of activities and answers whether a group type is allowed for one.
 * The read methods map or pass through rows, and return null rather than an empty list when none
 * exist. save brings the stored rows of one activity in line with a submitted list inside a
 * transaction. delete removes the rows of several activities together.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.WebActivityGroupTypeRepository;
import com.crm.activity.service.WebActivityGroupTypeService;
import com.crm.rely.backend.core.dto.web.activity.group.type.WebActivityGroupTypeDto;
import com.crm.rely.backend.core.entity.web.activity.group.type.WebActivityGroupTypeSaveEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityGroupTypeTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>Title: WebActivityGroupTypeServiceImpl</p>
 */

@Service
public class WebActivityGroupTypeServiceImpl implements WebActivityGroupTypeService {
    @Autowired
    private WebActivityGroupTypeRepository webActivityGroupTypeRepository;

    /**
     * The DTOs carry only id and group type.
     */
    @Override
    public List<WebActivityGroupTypeDto> getByActivityId(Long activityId) throws ServiceException {
        List<WebActivityGroupTypeTable> webActivityGroupTypeTables = webActivityGroupTypeRepository.getAllByActivityId(activityId);
        if (webActivityGroupTypeTables != null && webActivityGroupTypeTables.size() > 0) {
            List<WebActivityGroupTypeDto> loginTypes = new ArrayList<>(webActivityGroupTypeTables.size());
            for (WebActivityGroupTypeTable webActivityGroupTypeTable : webActivityGroupTypeTables) {
                WebActivityGroupTypeDto webActivityLoginTypeDto = new WebActivityGroupTypeDto();
                webActivityLoginTypeDto.setGroupType(webActivityGroupTypeTable.getGroupType());
                webActivityLoginTypeDto.setId(webActivityGroupTypeTable.getId());
                loginTypes.add(webActivityLoginTypeDto);
            }
            return loginTypes;
        }
        return null;
    }

    /**
     * Runs two queries. The first checks whether the activity has any group-type row, and the
     * second whether the given pair exists. Example: an activity stored with group types 1 and 2
     * gives false for 3 and true for 2.
     */
    @Override
    public boolean existByGroupType(Long activityId, Long groupType) throws ServiceException {
        if (webActivityGroupTypeRepository.existsByActivityId(activityId)) {
            return webActivityGroupTypeRepository.existsByActivityIdAndGroupType(activityId, groupType);
        } else {
            // no group types configured for the activity: every group type is allowed
            return true;
        }
    }

    @Override
    public List<WebActivityGroupTypeTable> getByActivityIdIn(List<Long> activityIds) throws ServiceException {
        List<WebActivityGroupTypeTable> webActivityGroupTypeTables = webActivityGroupTypeRepository.getAllByActivityIdIn(activityIds);
        if (webActivityGroupTypeTables != null && webActivityGroupTypeTables.size() > 0) {
            return webActivityGroupTypeTables;
        }
        return null;
    }

    /**
     * Example: stored ids 4 and 9, with submitted ids 9 and 12. Row 9 is updated and row 4 is
     * deleted. Entry 12 matches nothing, so it is inserted as a new row with its id cleared. The
     * caller's list loses its matched entries and the rest get null ids. Any Exception rolls back
     * all of it.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(List<WebActivityGroupTypeSaveEntity> entities, Long activityId) throws ServiceException {
        if (entities != null && entities.size() > 0) {
            List<WebActivityGroupTypeTable> WebActivityGroupTypeSaveTable = new ArrayList<>(entities.size());
            // Stored rows are read first so each can be marked for update or deletion.
            List<WebActivityGroupTypeTable> webActivityGroupTypeTables = webActivityGroupTypeRepository.findAllByActivityId(activityId);
            List<WebActivityGroupTypeTable> WebActivityGroupTypeDeleteTable;
            if (webActivityGroupTypeTables != null && webActivityGroupTypeTables.size() > 0) {
                WebActivityGroupTypeDeleteTable = new ArrayList<>(webActivityGroupTypeTables.size());
                // existing rows matched by id are updated, the rest are deleted
                for (WebActivityGroupTypeTable webActivityGroupTypeTable : webActivityGroupTypeTables) {
                    boolean isDelete = true;
                    // Size is fixed when the loop starts, which holds because the loop exits right
                    // after its only removal.
                    for (int i = 0, size = entities.size(); i < size; i++) {
                        // A null entry id matches no stored row, so that entry is inserted.
                        if (entities.get(i).getId() != null && webActivityGroupTypeTable.getId().equals(entities.get(i).getId())) {
                            BeanUtils.copyProperties(entities.get(i), webActivityGroupTypeTable);
                            // After the property copy, the modify fields are filled from the
                            // entry's ip, time and user id.
                            webActivityGroupTypeTable.setModifyIp(entities.get(i).getIp());
                            webActivityGroupTypeTable.setModifyTime(entities.get(i).getTime());
                            webActivityGroupTypeTable.setModifyUser(entities.get(i).getUserId());
                            WebActivityGroupTypeSaveTable.add(webActivityGroupTypeTable);
                            isDelete = false;
                            // Dropping the matched entry keeps it out of the insert loop and out
                            // of later matches.
                            entities.remove(i);
                            break;
                        }
                    }
                    if (isDelete) {
                        WebActivityGroupTypeDeleteTable.add(webActivityGroupTypeTable);
                    }
                }
            } else {
                WebActivityGroupTypeDeleteTable = null;
            }

            for (WebActivityGroupTypeSaveEntity webActivityGroupTypeSaveEntity : entities) {
                // Clearing the id before copying gives the new row no id, so it is added rather
                // than tied to the entry's old id.
                webActivityGroupTypeSaveEntity.setId(null);
                WebActivityGroupTypeTable webActivityGroupTypeTable = new WebActivityGroupTypeTable();
                BeanUtils.copyProperties(webActivityGroupTypeSaveEntity, webActivityGroupTypeTable);
                // The activity id is taken from the parameter. The add fields come from the
                // entry's ip, time and user id.
                webActivityGroupTypeTable.setActivityId(activityId);
                webActivityGroupTypeTable.setAddIp(webActivityGroupTypeSaveEntity.getIp());
                webActivityGroupTypeTable.setAddTime(webActivityGroupTypeSaveEntity.getTime());
                webActivityGroupTypeTable.setAddUser(webActivityGroupTypeSaveEntity.getUserId());
                WebActivityGroupTypeSaveTable.add(webActivityGroupTypeTable);
            }

            if (WebActivityGroupTypeSaveTable != null && WebActivityGroupTypeSaveTable.size() > 0) {
                // Updated and new rows are saved together before any deletion runs.
                webActivityGroupTypeRepository.save(WebActivityGroupTypeSaveTable);
            }

            if (WebActivityGroupTypeDeleteTable != null && WebActivityGroupTypeDeleteTable.size() > 0) {
                webActivityGroupTypeRepository.delete(WebActivityGroupTypeDeleteTable);
            }
        } else {
            List<WebActivityGroupTypeTable> activityGroupTypeTables = webActivityGroupTypeRepository.findAllByActivityId(activityId);
            if (activityGroupTypeTables != null && activityGroupTypeTables.size() > 0) {
                webActivityGroupTypeRepository.delete(activityGroupTypeTables);
            }
        }

    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<Long> activityIds) throws ServiceException {
        // A null or empty id list does nothing.
        if (activityIds != null && activityIds.size() > 0) {
            List<WebActivityGroupTypeTable> webActivityGroupTypeTables = webActivityGroupTypeRepository.findAllByActivityIdIn(activityIds);
            if (webActivityGroupTypeTables != null && webActivityGroupTypeTables.size() > 0) {
                webActivityGroupTypeRepository.delete(webActivityGroupTypeTables);
            }
        }
    }

}
