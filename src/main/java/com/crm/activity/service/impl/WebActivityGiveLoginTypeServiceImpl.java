/*
 * Keeps the login types allowed for an activity in step with a submitted list, and reads them
 * back. It works the same way as the matching agent service, with loginType as the stored value.
 * Lookups return null instead of an empty list. save runs in one transaction: stored rows are
 * matched by id against the submitted entries, then updated, inserted or deleted. delete clears
 * every row for a batch of activities.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.WebActivityGiveLoginTypeRepository;
import com.crm.activity.service.WebActivityGiveLoginTypeService;
import com.crm.rely.backend.core.dto.web.activity.give.type.WebActivityGiveLoginTypeDto;
import com.crm.rely.backend.core.entity.web.activity.give.type.WebActivityGiveLoginTypeSaveEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityGiveLoginTypeTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WebActivityGiveLoginTypeServiceImpl implements WebActivityGiveLoginTypeService {

    /**
     * The only dependency and state of this service; every query and write goes through it.
     */
    @Autowired
    private WebActivityGiveLoginTypeRepository webActivityLoginTypeRepository;

    /**
     * Each DTO carries just id and loginType, built one by one from the stored rows; no rows
     * returns null.
     */
    @Override
    public List<WebActivityGiveLoginTypeDto> getByActivityId(Long activityId) throws ServiceException {
        List<WebActivityGiveLoginTypeTable> webActivityLoginTypeTables = webActivityLoginTypeRepository.getAllByActivityId(activityId);
        if (webActivityLoginTypeTables != null && webActivityLoginTypeTables.size() > 0) {
            List<WebActivityGiveLoginTypeDto> loginTypes = new ArrayList<>(webActivityLoginTypeTables.size());
            for (WebActivityGiveLoginTypeTable webActivityLoginTypeTable : webActivityLoginTypeTables) {
                WebActivityGiveLoginTypeDto webActivityLoginTypeDto = new WebActivityGiveLoginTypeDto();
                webActivityLoginTypeDto.setLoginType(webActivityLoginTypeTable.getLoginType());
                webActivityLoginTypeDto.setId(webActivityLoginTypeTable.getId());
                loginTypes.add(webActivityLoginTypeDto);
            }
            return loginTypes;
        }
        return null;
    }

    /**
     * True only when this exact activity and login type pair is already stored.
     */
    @Override
    public boolean existByLoginType(Long activityId, Long loginType) throws ServiceException {
        return webActivityLoginTypeRepository.existsByActivityIdAndLoginType(activityId, loginType);
    }

    /**
     * Hands back the stored rows unchanged, or null when none of the given activities has any row.
     */
    @Override
    public List<WebActivityGiveLoginTypeTable> getByActivityIdIn(List<Long> activityIds) throws ServiceException {
        List<WebActivityGiveLoginTypeTable> webActivityLoginTypeTables = webActivityLoginTypeRepository.getAllByActivityIdIn(activityIds);
        if (webActivityLoginTypeTables != null && webActivityLoginTypeTables.size() > 0) {
            return webActivityLoginTypeTables;
        }
        return null;
    }

    /**
     * Any Exception rolls the whole transaction back, checked ones included. Example: stored ids 5
     * and 6, submitted entries with ids 6 and 9, gives row 6 updated, row 5 deleted, and the id-9
     * entry inserted as a new row, since 9 matched nothing stored.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(List<WebActivityGiveLoginTypeSaveEntity> entities, Long activityId) throws ServiceException {
        if (entities != null && entities.size() > 0) {
            List<WebActivityGiveLoginTypeTable> WebActivityGiveLoginTypeSaveTable = new ArrayList<>(entities.size());
            // The delete list stays null when the activity has nothing stored yet; in that case
            // all entries go to the insert loop.
            List<WebActivityGiveLoginTypeTable> webActivityLoginTypeTables = webActivityLoginTypeRepository.findAllByActivityId(activityId);
            List<WebActivityGiveLoginTypeTable> WebActivityGiveLoginTypeDeleteTable = null;
            if (webActivityLoginTypeTables != null && webActivityLoginTypeTables.size() > 0) {
                WebActivityGiveLoginTypeDeleteTable = new ArrayList<>(webActivityLoginTypeTables.size());
                for (WebActivityGiveLoginTypeTable webActivityLoginTypeTable : webActivityLoginTypeTables) {
                    boolean isDelete = true;
                    for (int i = 0, size = entities.size(); i < size; i++) {
                        // Entries with a null id never match here and always fall through as new
                        // rows.
                        if (entities.get(i).getId() != null && webActivityLoginTypeTable.getId().equals(entities.get(i).getId())) {
                            // Properties with the same name are copied onto the loaded row, then
                            // the modify audit fields are filled from the entry's ip, time and
                            // userId.
                            BeanUtils.copyProperties(entities.get(i), webActivityLoginTypeTable);
                            webActivityLoginTypeTable.setModifyIp(entities.get(i).getIp());
                            webActivityLoginTypeTable.setModifyTime(entities.get(i).getTime());
                            webActivityLoginTypeTable.setModifyUser(entities.get(i).getUserId());
                            WebActivityGiveLoginTypeSaveTable.add(webActivityLoginTypeTable);
                            isDelete = false;
                            // Removing the matched entry from the caller's list is what keeps it
                            // out of the insert loop; the break right after avoids using the
                            // cached size on a shorter list.
                            entities.remove(i);
                            break;
                        }
                    }
                    // A stored row that no entry claimed has been left out of the new list, so it
                    // is queued for removal.
                    if (isDelete) {
                        WebActivityGiveLoginTypeDeleteTable.add(webActivityLoginTypeTable);
                    }
                }
            }
            // Whatever is left in entities at this point becomes a new row tied to activityId.
            for (WebActivityGiveLoginTypeSaveEntity webActivityLoginTypeSaveEntity : entities) {
                // The id is cleared before the copy so that an unmatched id from the request does
                // not reach the new row.
                webActivityLoginTypeSaveEntity.setId(null);
                WebActivityGiveLoginTypeTable webActivityLoginTypeTable = new WebActivityGiveLoginTypeTable();
                BeanUtils.copyProperties(webActivityLoginTypeSaveEntity, webActivityLoginTypeTable);
                webActivityLoginTypeTable.setActivityId(activityId);
                webActivityLoginTypeTable.setAddIp(webActivityLoginTypeSaveEntity.getIp());
                webActivityLoginTypeTable.setAddTime(webActivityLoginTypeSaveEntity.getTime());
                webActivityLoginTypeTable.setAddUser(webActivityLoginTypeSaveEntity.getUserId());
                WebActivityGiveLoginTypeSaveTable.add(webActivityLoginTypeTable);
            }
            // Updated and inserted rows are written in one batch call, before any deletions.
            if (WebActivityGiveLoginTypeSaveTable != null && WebActivityGiveLoginTypeSaveTable.size() > 0) {
                webActivityLoginTypeRepository.save(WebActivityGiveLoginTypeSaveTable);
            }
            if (WebActivityGiveLoginTypeDeleteTable != null && WebActivityGiveLoginTypeDeleteTable.size() > 0) {
                webActivityLoginTypeRepository.delete(WebActivityGiveLoginTypeDeleteTable);
            }
        } else {
            List<WebActivityGiveLoginTypeTable> webActivityLoginTypeTables = webActivityLoginTypeRepository.findAllByActivityId(activityId);
            if (webActivityLoginTypeTables != null && webActivityLoginTypeTables.size() > 0) {
                webActivityLoginTypeRepository.delete(webActivityLoginTypeTables);
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<Long> activityIds) throws ServiceException {
        // Nothing is queried when no activity ids are given.
        if (activityIds != null && activityIds.size() > 0) {
            List<WebActivityGiveLoginTypeTable> webActivityLoginTypeRepositoryAllByActivityIdIn = webActivityLoginTypeRepository.findAllByActivityIdIn(activityIds);
            if (webActivityLoginTypeRepositoryAllByActivityIdIn != null && webActivityLoginTypeRepositoryAllByActivityIdIn.size() > 0) {
                webActivityLoginTypeRepository.delete(webActivityLoginTypeRepositoryAllByActivityIdIn);
            }
        }
    }
}
