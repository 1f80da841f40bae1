/*
 * Keeps the set of agent IB numbers attached to an activity in sync with a submitted list, and
 * reads them back. Reads go through the repository and turn an empty result into null instead of
 * an empty list. save loads the stored rows for one activity and compares them by id with the
 * submitted entries. Matched rows are updated, submitted entries with no match are inserted, and
 * stored rows left unmatched are deleted. All of this happens in one transaction. delete removes
 * every row for a batch of activities.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.WebActivityGiveAgentRepository;
import com.crm.activity.service.WebActivityGiveAgentService;
import com.crm.rely.backend.core.dto.web.activity.give.agent.WebActivityGiveAgentDto;
import com.crm.rely.backend.core.entity.web.activity.give.agent.WebActivityGiveAgentSaveEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityGiveAgentTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WebActivityGiveAgentServiceImpl implements WebActivityGiveAgentService {

    /**
     * Injected by Spring and used for every read and write in this class; the service itself holds
     * no other state.
     */
    @Autowired
    private WebActivityGiveAgentRepository webActivityGiveAgentRepository;

    /**
     * Copies only id and agentIbNo into each DTO, so other stored columns such as audit fields are
     * not exposed to callers.
     */
    @Override
    public List<WebActivityGiveAgentDto> getByActivityId(Long activityId) throws ServiceException {
        List<WebActivityGiveAgentTable> webActivityGiveAgentTables = webActivityGiveAgentRepository.getAllByActivityId(activityId);
        // Callers must handle null: no rows gives null, not an empty list.
        if (webActivityGiveAgentTables != null && webActivityGiveAgentTables.size() > 0) {
            List<WebActivityGiveAgentDto> agentDtos = new ArrayList<>(webActivityGiveAgentTables.size());
            for (WebActivityGiveAgentTable webActivityLoginTypeTable : webActivityGiveAgentTables) {
                WebActivityGiveAgentDto webActivityGiveAgentDto = new WebActivityGiveAgentDto();
                webActivityGiveAgentDto.setAgentIbNo(webActivityLoginTypeTable.getAgentIbNo());
                webActivityGiveAgentDto.setId(webActivityLoginTypeTable.getId());
                agentDtos.add(webActivityGiveAgentDto);
            }
            return agentDtos;
        }
        return null;
    }

    /**
     * Despite its name, checks whether the pair of this activity and this agent IB number is
     * already stored.
     */
    @Override
    public boolean existByLoginType(Long activityId, String agentIbNo) throws ServiceException {
        return webActivityGiveAgentRepository.existsByActivityIdAndAgentIbNo(activityId, agentIbNo);
    }

    /**
     * Returns the stored rows themselves, not DTOs, so callers see every mapped column; an empty
     * result again becomes null.
     */
    @Override
    public List<WebActivityGiveAgentTable> getByActivityIdIn(List<Long> activityIds) throws ServiceException {
        List<WebActivityGiveAgentTable> webActivityLoginTypeTables = webActivityGiveAgentRepository.getAllByActivityIdIn(activityIds);
        if (webActivityLoginTypeTables != null && webActivityLoginTypeTables.size() > 0) {
            return webActivityLoginTypeTables;
        }
        return null;
    }

    /**
     * Rolls back on any Exception, checked ones included, so a failure partway leaves the
     * activity's stored rows as they were. Example: stored ids 1 and 2, submitted ids 2 and null,
     * gives row 2 updated, a new row inserted, and row 1 deleted.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(List<WebActivityGiveAgentSaveEntity> entities, Long activityId) throws ServiceException {
        if (entities != null && entities.size() > 0) {
            List<WebActivityGiveAgentTable> webActivityGiveAgentSaveTable = new ArrayList<>(entities.size());
            List<WebActivityGiveAgentTable> webActivityGiveAgentTables = webActivityGiveAgentRepository.findAllByActivityId(activityId);
            List<WebActivityGiveAgentTable> webActivityGiveAgentDeleteTable = null;
            if (webActivityGiveAgentTables != null && webActivityGiveAgentTables.size() > 0) {
                webActivityGiveAgentDeleteTable = new ArrayList<>(webActivityGiveAgentTables.size());
                for (WebActivityGiveAgentTable webActivityLoginTypeTable : webActivityGiveAgentTables) {
                    boolean isDelete = true;
                    // The loop bound is cached before it starts, which works only because the loop
                    // breaks right after removing an element.
                    for (int i = 0, size = entities.size(); i < size; i++) {
                        if (entities.get(i).getId() != null && webActivityLoginTypeTable.getId().equals(entities.get(i).getId())) {
                            // Spring BeanUtils copies same-named properties from the entry onto
                            // the stored row; the modify fields are set afterwards so they come
                            // from the entry's ip, time and userId.
                            BeanUtils.copyProperties(entities.get(i), webActivityLoginTypeTable);
                            webActivityLoginTypeTable.setModifyIp(entities.get(i).getIp());
                            webActivityLoginTypeTable.setModifyTime(entities.get(i).getTime());
                            webActivityLoginTypeTable.setModifyUser(entities.get(i).getUserId());
                            webActivityGiveAgentSaveTable.add(webActivityLoginTypeTable);
                            isDelete = false;
                            // This mutates the caller's list: once matched, an entry is taken out
                            // so that only unmatched entries are left for the insert loop below.
                            // With duplicate ids, only the first is matched to the stored row; the
                            // others fall through and are inserted as new rows.
                            entities.remove(i);
                            break;
                        }
                    }
                    if (isDelete) {
                        webActivityGiveAgentDeleteTable.add(webActivityLoginTypeTable);
                    }
                }
            }
            // Every entry still here is treated as new, including one whose id matched no stored
            // row for this activity.
            for (WebActivityGiveAgentSaveEntity webActivityLoginTypeSaveEntity : entities) {
                // The id is cleared on the caller's entry before copying, so the new row carries
                // no id and is not written over another row's id.
                webActivityLoginTypeSaveEntity.setId(null);
                WebActivityGiveAgentTable webActivityLoginTypeTable = new WebActivityGiveAgentTable();
                BeanUtils.copyProperties(webActivityLoginTypeSaveEntity, webActivityLoginTypeTable);
                // activityId is set after the copy, so the method argument wins over any value the
                // entry carries.
                webActivityLoginTypeTable.setActivityId(activityId);
                webActivityLoginTypeTable.setAddIp(webActivityLoginTypeSaveEntity.getIp());
                webActivityLoginTypeTable.setAddTime(webActivityLoginTypeSaveEntity.getTime());
                webActivityLoginTypeTable.setAddUser(webActivityLoginTypeSaveEntity.getUserId());
                webActivityGiveAgentSaveTable.add(webActivityLoginTypeTable);
            }
            if (webActivityGiveAgentSaveTable != null && webActivityGiveAgentSaveTable.size() > 0) {
                webActivityGiveAgentRepository.save(webActivityGiveAgentSaveTable);
            }
            if (webActivityGiveAgentDeleteTable != null && webActivityGiveAgentDeleteTable.size() > 0) {
                webActivityGiveAgentRepository.delete(webActivityGiveAgentDeleteTable);
            }
        } else {
            List<WebActivityGiveAgentTable> webActivityGiveAgentTables = webActivityGiveAgentRepository.findAllByActivityId(activityId);
            if (webActivityGiveAgentTables != null && webActivityGiveAgentTables.size() > 0) {
                webActivityGiveAgentRepository.delete(webActivityGiveAgentTables);
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<Long> activityIds) throws ServiceException {
        // A null or empty id list is a no-op; no query is issued.
        if (activityIds != null && activityIds.size() > 0) {
            List<WebActivityGiveAgentTable> tables = webActivityGiveAgentRepository.findAllByActivityIdIn(activityIds);
            if (tables != null && tables.size() > 0) {
                webActivityGiveAgentRepository.delete(tables);
            }
        }
    }
}
