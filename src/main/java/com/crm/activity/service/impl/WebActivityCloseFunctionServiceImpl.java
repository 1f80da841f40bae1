/*
 * Keeps the close-function settings of activities. getByActivityId maps rows to DTOs holding id
 * and close function. It and getByActivityIdIn return null instead of an empty list when no row
 * exists. save reconciles the stored rows of one activity with a submitted list in one
 * transaction, and a null or empty list deletes every stored row of that activity. delete removes
 * the rows of several activities in one repository call.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.WebActivityCloseFunctionRepository;
import com.crm.activity.service.WebActivityCloseFunctionService;
import com.crm.rely.backend.core.dto.web.activity.close.function.WebActivityCloseFunctionDto;
import com.crm.rely.backend.core.entity.web.activity.close.function.WebActivityCloseFunctionSaveEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityCloseFunctionTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>Title: WebActivityCloseFunctionServiceImpl</p>
 */

@Service
public class WebActivityCloseFunctionServiceImpl implements WebActivityCloseFunctionService {
    @Autowired
    private WebActivityCloseFunctionRepository webActivityCloseFunctionRepository;

    @Override
    public List<WebActivityCloseFunctionDto> getByActivityId(Long activityId) throws ServiceException {
        List<WebActivityCloseFunctionTable> webActivityCloseFunctionTables = webActivityCloseFunctionRepository.getAllByActivityId(activityId);
        if (webActivityCloseFunctionTables != null && webActivityCloseFunctionTables.size() > 0) {
            List<WebActivityCloseFunctionDto> loginTypes = new ArrayList<>(webActivityCloseFunctionTables.size());
            for (WebActivityCloseFunctionTable webActivityCloseFunctionTable : webActivityCloseFunctionTables) {
                WebActivityCloseFunctionDto webActivityLoginTypeDto = new WebActivityCloseFunctionDto();
                webActivityLoginTypeDto.setCloseFunction(webActivityCloseFunctionTable.getCloseFunction());
                webActivityLoginTypeDto.setId(webActivityCloseFunctionTable.getId());
                loginTypes.add(webActivityLoginTypeDto);
            }
            return loginTypes;
        }
        return null;
    }
    
    @Override
    public List<WebActivityCloseFunctionTable> getByActivityIdIn(List<Long> activityIds) throws ServiceException {
        List<WebActivityCloseFunctionTable> webActivityLoginTypeTables = webActivityCloseFunctionRepository.getAllByActivityIdIn(activityIds);
        if (webActivityLoginTypeTables != null && webActivityLoginTypeTables.size() > 0) {
            return webActivityLoginTypeTables;
        }
        return null;
    }


    /**
     * Example: stored ids 1 and 2, with submitted entries of id 2 and id null. Row 2 is updated,
     * the null entry becomes a new row and row 1 is deleted. The caller's list is changed: matched
     * entries are removed and the rest get a null id. Any Exception rolls the whole change back.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(List<WebActivityCloseFunctionSaveEntity> entities, Long activityId) throws ServiceException {
        if (entities != null && entities.size() > 0) {
            List<WebActivityCloseFunctionTable> WebActivityCloseFunctionSaveTable = new ArrayList<>(entities.size());
            // Stored rows are loaded before any write so they can be split into updates and
            // deletions.
            List<WebActivityCloseFunctionTable> webActivityCloseFunctionTables = webActivityCloseFunctionRepository.findAllByActivityId(activityId);
            List<WebActivityCloseFunctionTable> WebActivityCloseFunctionDeleteTable;
            if (webActivityCloseFunctionTables != null && webActivityCloseFunctionTables.size() > 0) {
                WebActivityCloseFunctionDeleteTable = new ArrayList<>(webActivityCloseFunctionTables.size());
                // existing rows matched by id are updated, the rest are deleted
                for (WebActivityCloseFunctionTable webActivityLoginTypeTable : webActivityCloseFunctionTables) {
                    boolean isDelete = true;
                    // Caching size holds because the loop breaks right after its one removal.
                    for (int i = 0, size = entities.size(); i < size; i++) {
                        // An entry with a null id never matches, so it ends up as a new row.
                        if (entities.get(i).getId() != null && webActivityLoginTypeTable.getId().equals(entities.get(i).getId())) {
                            BeanUtils.copyProperties(entities.get(i), webActivityLoginTypeTable);
                            // After the property copy, the modify fields are set from the entry's
                            // ip, time and user id.
                            webActivityLoginTypeTable.setModifyIp(entities.get(i).getIp());
                            webActivityLoginTypeTable.setModifyTime(entities.get(i).getTime());
                            webActivityLoginTypeTable.setModifyUser(entities.get(i).getUserId());
                            WebActivityCloseFunctionSaveTable.add(webActivityLoginTypeTable);
                            isDelete = false;
                            // Removing the matched entry leaves only unmatched ones for the insert
                            // loop below. It also stops that entry from matching a second stored
                            // row.
                            entities.remove(i);
                            break;
                        }
                    }
                    if (isDelete) {
                        WebActivityCloseFunctionDeleteTable.add(webActivityLoginTypeTable);
                    }
                }
            } else {
                WebActivityCloseFunctionDeleteTable = null;
            }

            for (WebActivityCloseFunctionSaveEntity webActivityCloseFunctionSaveEntity : entities) {
                // Clearing the id before the copy gives the new row no id. An entry whose id
                // matched no stored row of this activity is therefore added as a new row.
                webActivityCloseFunctionSaveEntity.setId(null);
                WebActivityCloseFunctionTable webActivityCloseFunctionTable = new WebActivityCloseFunctionTable();
                BeanUtils.copyProperties(webActivityCloseFunctionSaveEntity, webActivityCloseFunctionTable);
                // The activity id comes from the parameter, not the entry. The add fields come
                // from the entry's ip, time and user id.
                webActivityCloseFunctionTable.setActivityId(activityId);
                webActivityCloseFunctionTable.setAddIp(webActivityCloseFunctionSaveEntity.getIp());
                webActivityCloseFunctionTable.setAddTime(webActivityCloseFunctionSaveEntity.getTime());
                webActivityCloseFunctionTable.setAddUser(webActivityCloseFunctionSaveEntity.getUserId());
                WebActivityCloseFunctionSaveTable.add(webActivityCloseFunctionTable);
            }

            if (WebActivityCloseFunctionSaveTable != null && WebActivityCloseFunctionSaveTable.size() > 0) {
                // Updated and new rows go in one save call, before any deletion.
                webActivityCloseFunctionRepository.save(WebActivityCloseFunctionSaveTable);
            }

            if (WebActivityCloseFunctionDeleteTable != null && WebActivityCloseFunctionDeleteTable.size() > 0) {
                webActivityCloseFunctionRepository.delete(WebActivityCloseFunctionDeleteTable);
            }
        }else {
            List<WebActivityCloseFunctionTable> webActivityCloseFunctionTables = webActivityCloseFunctionRepository.findAllByActivityId(activityId);
            if (webActivityCloseFunctionTables != null && webActivityCloseFunctionTables.size() > 0) {
                webActivityCloseFunctionRepository.delete(webActivityCloseFunctionTables);
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<Long> activityIds) throws ServiceException {
        // A null or empty id list does nothing.
        if (activityIds != null && activityIds.size() > 0) {
            List<WebActivityCloseFunctionTable> webActivityCloseFunctionTables = webActivityCloseFunctionRepository.findAllByActivityIdIn(activityIds);
            if (webActivityCloseFunctionTables != null && webActivityCloseFunctionTables.size() > 0) {
                webActivityCloseFunctionRepository.delete(webActivityCloseFunctionTables);
            }
        }
    }

}
