/*
 * Reads, replaces and deletes the tag rows that belong to web activities, keyed by activity id.
 * Lookups turn an empty result into null, so callers must check for null rather than emptiness.
 * save brings an activity's stored tags in line with a given list in one pass: rows whose id
 * appears in the list are updated, the other stored rows are deleted and the remaining list
 * entries are inserted as new rows. Saves and deletes run in transactions rolled back on any
 * exception.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.WebActivityTagRepository;
import com.crm.activity.service.WebActivityTagService;
import com.crm.rely.backend.core.dto.web.activity.tag.WebActivityTagDto;
import com.crm.rely.backend.core.entity.web.activity.tag.WebActivityTagSaveEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityTagTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WebActivityTagServiceImpl implements WebActivityTagService {


    @Autowired
    private WebActivityTagRepository webActivityTagRepository;

    @Override
    public List<WebActivityTagDto> getByActivityId(Long activityId) throws ServiceException {
        // Returns null, not an empty list, when the activity has no tags; the caller assigns that
        // value straight onto its DTO.
        List<WebActivityTagTable> byActivityId = webActivityTagRepository.getAllByActivityId(activityId);
        if (byActivityId == null || byActivityId.size() <= 0) {
            return null;
        }
        List<WebActivityTagDto> tagDtos = new ArrayList<>(byActivityId.size());

        for (WebActivityTagTable webActivityTagTable : byActivityId) {
            WebActivityTagDto webActivityTagDto = new WebActivityTagDto();
            webActivityTagDto.setTag(webActivityTagTable.getTag());
            webActivityTagDto.setId(webActivityTagTable.getId());
            tagDtos.add(webActivityTagDto);
        }
        return tagDtos;
    }

    @Override
    public List<WebActivityTagTable> getByActivityIdIn(List<Long> activityIds) throws ServiceException {
        // Returns the repository list itself, or null when empty; the caller removes matched rows
        // from this list as it assigns them.
        List<WebActivityTagTable> webActivityTagTables = webActivityTagRepository.getAllByActivityIdIn(activityIds);
        if (webActivityTagTables == null || webActivityTagTables.size() <= 0) {
            return null;
        }
        return webActivityTagTables;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(List<WebActivityTagSaveEntity> entities, Long activityId) throws ServiceException {
        // A null or empty list falls through to the else branch, which deletes every stored tag of
        // the activity.
        if (entities != null && entities.size() > 0) {
            List<WebActivityTagTable> webActivitySaveTagTables = new ArrayList<>(entities.size());
            List<WebActivityTagTable> webActivityDeleteTagTables = null;
            // Each stored row is checked against the incoming entities by id; an entity with a
            // null id never matches a stored row.
            List<WebActivityTagTable> webActivityTagTables = webActivityTagRepository.findAllByActivityId(activityId);
            if (webActivityTagTables != null && webActivityTagTables.size() > 0) {
                webActivityDeleteTagTables = new ArrayList<>(webActivityTagTables.size());
                for (WebActivityTagTable webActivityTagTable : webActivityTagTables) {
                    boolean isDelete = true;
                    for (int i = 0, size = entities.size(); i < size; i++) {
                        if (entities.get(i).getId() != null && webActivityTagTable.getId().equals(entities.get(i).getId())) {
                            // A matched row takes the entity's copied properties plus its ip, time
                            // and user as modify audit fields, and is queued for saving.
                            BeanUtils.copyProperties(entities.get(i), webActivityTagTable);
                            webActivityTagTable.setModifyIp(entities.get(i).getIp());
                            webActivityTagTable.setModifyTime(entities.get(i).getTime());
                            webActivityTagTable.setModifyUser(entities.get(i).getUserId());
                            webActivitySaveTagTables.add(webActivityTagTable);
                            isDelete = false;
                            // The matched entity is removed from the caller's list so it is not
                            // inserted again below; break then stops the scan, so i is never used
                            // after the removal.
                            entities.remove(i);
                            break;
                        }
                    }
                    // Stored rows with no matching entity are queued for deletion. For example,
                    // stored ids 1 and 2 with entities {id 2}, {id null} and {id 9} update row 2,
                    // delete row 1 and insert the other two as new rows.
                    if (isDelete) {
                        webActivityDeleteTagTables.add(webActivityTagTable);
                    }
                }
            }
            //新添加
            for (WebActivityTagSaveEntity webActivityTagSaveEntity : entities) {
                // Entities left in the list had no stored match, including ones with an id unknown
                // for this activity, so the id is cleared and each becomes a new row with add
                // audit fields and this activity id.
                webActivityTagSaveEntity.setId(null);
                WebActivityTagTable webActivityTagTable = new WebActivityTagTable();
                BeanUtils.copyProperties(webActivityTagSaveEntity, webActivityTagTable);
                webActivityTagTable.setActivityId(activityId);
                webActivityTagTable.setAddIp(webActivityTagSaveEntity.getIp());
                webActivityTagTable.setAddTime(webActivityTagSaveEntity.getTime());
                webActivityTagTable.setAddUser(webActivityTagSaveEntity.getUserId());
                webActivitySaveTagTables.add(webActivityTagTable);
            }
            //新增或更新
            if (webActivitySaveTagTables != null && webActivitySaveTagTables.size() > 0) {
                // Updates and inserts go to the repository in one batch save, before the
                // deletions.
                webActivityTagRepository.save(webActivitySaveTagTables);
            }
            //删除
            if (webActivityDeleteTagTables != null && webActivityDeleteTagTables.size() > 0) {
                webActivityTagRepository.delete(webActivityDeleteTagTables);
            }
        }else{
            // With no incoming tags, an activity without stored tags needs no delete call.
            List<WebActivityTagTable> webActivityTagTables = webActivityTagRepository.findAllByActivityId(activityId);
            if(webActivityTagTables==null || webActivityTagTables.size()<=0){
                return;
            }
            webActivityTagRepository.delete(webActivityTagTables);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<Long> activityIds) throws ServiceException {
        // A null or empty id list does nothing; otherwise all tag rows of the given activities are
        // removed in one delete call.
        if (activityIds != null && activityIds.size() > 0) {

            List<WebActivityTagTable> webActivityTagTables = webActivityTagRepository.findAllByActivityIdIn(activityIds);
            if (webActivityTagTables != null && webActivityTagTables.size() > 0) {
                webActivityTagRepository.delete(webActivityTagTables);
            }
        }
    }
}
