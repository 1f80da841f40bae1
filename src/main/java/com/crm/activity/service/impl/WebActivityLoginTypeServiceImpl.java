/*
 * Keeps the login types attached to an activity in step with what the caller sends, and reads them
 * back. The read methods pass queries to the repository and return null instead of an empty
 * result, and getByActivityId also maps each row to a DTO. The save method matches the incoming
 * entities against the stored rows by id: matched rows are updated, leftover entities are inserted
 * and unclaimed rows are deleted, all in one transaction. The delete method removes every row
 * belonging to the given activity ids.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.WebActivityLoginTypeRepository;
import com.crm.activity.service.WebActivityLoginTypeService;
import com.crm.rely.backend.core.dto.web.activity.login.type.WebActivityLoginTypeDto;
import com.crm.rely.backend.core.entity.web.activity.login.type.WebActivityLoginTypeSaveEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityLoginTypeTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * @className: WebActivityLoginTypeServiceImpl
 */
@Service
public class WebActivityLoginTypeServiceImpl implements WebActivityLoginTypeService {

    /**
     * Every method sends its reads, writes and deletes through this repository.
     */
    @Autowired
    private WebActivityLoginTypeRepository webActivityLoginTypeRepository;

    /**
     * Returns null rather than an empty list when the activity has no rows, so callers must check
     * for null. Each DTO carries only the row's id and login type.
     */
    @Override
    public List<WebActivityLoginTypeDto> getByActivityId(Long activityId) throws ServiceException {
        List<WebActivityLoginTypeTable> webActivityLoginTypeTables = webActivityLoginTypeRepository.getAllByActivityId(activityId);
        if (webActivityLoginTypeTables != null && webActivityLoginTypeTables.size() > 0) {
            List<WebActivityLoginTypeDto> loginTypes = new ArrayList<>(webActivityLoginTypeTables.size());
            for (WebActivityLoginTypeTable webActivityLoginTypeTable : webActivityLoginTypeTables) {
                WebActivityLoginTypeDto webActivityLoginTypeDto = new WebActivityLoginTypeDto();
                webActivityLoginTypeDto.setLoginType(webActivityLoginTypeTable.getLoginType());
                webActivityLoginTypeDto.setId(webActivityLoginTypeTable.getId());
                loginTypes.add(webActivityLoginTypeDto);
            }
            return loginTypes;
        } else {
            return null;
        }
    }

    /**
     * True when at least one stored row pairs this activity with this login type.
     */
    @Override
    public boolean existByLoginType(Long activityId, Long loginType) throws ServiceException {
        return webActivityLoginTypeRepository.existsByActivityIdAndLoginType(activityId, loginType);
    }

    /**
     * Returns the raw table rows rather than DTOs, and null when no row matches any of the ids.
     */
    @Override
    public List<WebActivityLoginTypeTable> getByActivityIdIn(List<Long> activityIds) throws ServiceException {
        List<WebActivityLoginTypeTable> webActivityLoginTypeTables = webActivityLoginTypeRepository.getAllByActivityIdIn(activityIds);
        if (webActivityLoginTypeTables != null && webActivityLoginTypeTables.size() > 0) {
            return webActivityLoginTypeTables;
        } else {
            return null;
        }
    }

    /**
     * Rollback covers every Exception, so a failure in the delete step also undoes the saves
     * already issued. Example: with stored rows 1 and 2 and entities with ids 2 and null, row 2 is
     * updated from the first entity, row 1 is deleted and the id-less entity becomes a new row.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(List<WebActivityLoginTypeSaveEntity> entities, Long activityId) throws ServiceException {
        if (entities != null && entities.size() > 0) {
            List<WebActivityLoginTypeTable> WebActivityLoginTypeSaveTable = new ArrayList<>(entities.size());
            // The rows are loaded first so that each one can be classed as either updated or
            // deleted.
            List<WebActivityLoginTypeTable> webActivityLoginTypeTables = webActivityLoginTypeRepository.findAllByActivityId(activityId);
            List<WebActivityLoginTypeTable> WebActivityLoginTypeDeleteTable;
            if (webActivityLoginTypeTables == null || webActivityLoginTypeTables.size() <= 0) {
                WebActivityLoginTypeDeleteTable = null;
            } else {
                WebActivityLoginTypeDeleteTable = new ArrayList<>(webActivityLoginTypeTables.size());

                // existing rows matched by id are updated, unmatched ones are deleted
                for (WebActivityLoginTypeTable webActivityLoginTypeTable : webActivityLoginTypeTables) {
                    // A stored row stays marked for deletion unless some entity carries its id.
                    boolean isDelete = true;
                    for (int i = 0, size = entities.size(); i < size; i++) {
                        if (entities.get(i).getId() != null && webActivityLoginTypeTable.getId().equals(entities.get(i).getId())) {
                            // Copies same-named properties, including the id, onto the loaded row.
                            // The audit fields are then filled as modify values, not add values.
                            BeanUtils.copyProperties(entities.get(i), webActivityLoginTypeTable);
                            webActivityLoginTypeTable.setModifyIp(entities.get(i).getIp());
                            webActivityLoginTypeTable.setModifyTime(entities.get(i).getTime());
                            webActivityLoginTypeTable.setModifyUser(entities.get(i).getUserId());
                            WebActivityLoginTypeSaveTable.add(webActivityLoginTypeTable);
                            // Removing the matched entity from the caller's list keeps it out of
                            // the insert loop below and stops it from matching a second row. The
                            // break right after the removal means no index is skipped.
                            entities.remove(i);
                            isDelete = false;
                            break;
                        }
                    }
                    if (isDelete) {
                        WebActivityLoginTypeDeleteTable.add(webActivityLoginTypeTable);
                    }
                }
            }

            // remaining entities are inserted as new rows
            for (WebActivityLoginTypeSaveEntity webActivityLoginTypeSaveEntity : entities) {
                // Clearing the id means the copy below gives the new row no id, even if the caller
                // sent an id that matched no stored row.
                webActivityLoginTypeSaveEntity.setId(null);
                WebActivityLoginTypeTable webActivityLoginTypeTable = new WebActivityLoginTypeTable();
                BeanUtils.copyProperties(webActivityLoginTypeSaveEntity, webActivityLoginTypeTable);
                // This is set after the copy so the new row always belongs to the activity passed
                // in.
                webActivityLoginTypeTable.setActivityId(activityId);
                webActivityLoginTypeTable.setAddIp(webActivityLoginTypeSaveEntity.getIp());
                webActivityLoginTypeTable.setAddTime(webActivityLoginTypeSaveEntity.getTime());
                webActivityLoginTypeTable.setAddUser(webActivityLoginTypeSaveEntity.getUserId());
                WebActivityLoginTypeSaveTable.add(webActivityLoginTypeTable);
            }

            if (WebActivityLoginTypeSaveTable != null && WebActivityLoginTypeSaveTable.size() > 0) {
                // Updates and inserts go together in one call, before any deletions.
                webActivityLoginTypeRepository.save(WebActivityLoginTypeSaveTable);
            }
            if (WebActivityLoginTypeDeleteTable != null && WebActivityLoginTypeDeleteTable.size() > 0) {
                webActivityLoginTypeRepository.delete(WebActivityLoginTypeDeleteTable);
            }
        } else {
            // A null or empty entity list means the activity keeps no login types, so all of its
            // stored rows are removed.
            List<WebActivityLoginTypeTable> webActivityLoginTypeTables = webActivityLoginTypeRepository.findAllByActivityId(activityId);
            if (webActivityLoginTypeTables != null && webActivityLoginTypeTables.size() > 0) {
                webActivityLoginTypeRepository.delete(webActivityLoginTypeTables);
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<Long> activityIds) throws ServiceException {
        // A null or empty id list does nothing and skips the query.
        if (activityIds != null && activityIds.size() > 0) {
            List<WebActivityLoginTypeTable> webActivityLoginTypeRepositoryAllByActivityIdIn = webActivityLoginTypeRepository.findAllByActivityIdIn(activityIds);
            if (webActivityLoginTypeRepositoryAllByActivityIdIn != null && webActivityLoginTypeRepositoryAllByActivityIdIn.size() > 0) {
                webActivityLoginTypeRepository.delete(webActivityLoginTypeRepositoryAllByActivityIdIn);
            }
        }
    }
}
