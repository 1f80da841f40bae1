/*
 * Reads and writes the tag rows owned by web information records, keyed by informationId. Reads
 * convert tag rows to DTOs holding only id and tag text, and return null rather than an empty list
 * when nothing matches. save reconciles the stored tags of one record with the submitted list:
 * matched ids are updated, unmatched stored tags are deleted and the rest are inserted. delete
 * removes every tag of the given records in one call.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.WebInformationTagRepository;
import com.crm.activity.service.WebInformationTagService;
import com.crm.rely.backend.core.dto.web.information.tag.WebInformationTagDto;
import com.crm.rely.backend.core.entity.web.information.tag.WebInformationTagSaveEntity;
import com.crm.rely.backend.core.pojo.table.WebInformationTagTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WebInformationTagServiceImpl implements WebInformationTagService {

    @Autowired
    private WebInformationTagRepository webInformationTagRepository;

    @Override
    public List<WebInformationTagDto> getByInformationId(Long informationId) throws ServiceException {
        // Only the id and tag text are copied into each DTO; a null or empty result makes the
        // method return null.
        List<WebInformationTagTable> webInformationTagRepositoryAllByInformationId = webInformationTagRepository.getAllByInformationId(informationId);
        if (webInformationTagRepositoryAllByInformationId != null && webInformationTagRepositoryAllByInformationId.size() > 0) {
            List<WebInformationTagDto> tagDtos = new ArrayList<>(webInformationTagRepositoryAllByInformationId.size());
            for (WebInformationTagTable webInformationTagTable : webInformationTagRepositoryAllByInformationId) {
                WebInformationTagDto webInformationTagDto = new WebInformationTagDto();
                webInformationTagDto.setTag(webInformationTagTable.getTag());
                webInformationTagDto.setId(webInformationTagTable.getId());
                tagDtos.add(webInformationTagDto);
            }
            return tagDtos;
        }
        return null;
    }

    /**
     * Reconciles the stored tags of one information record with the submitted list inside a single
     * transaction. Example: stored tags 1 and 2, submitted [{id 2}, {id null}]: tag 1 finds no
     * match and is queued for deletion, tag 2 is updated and its entity is removed from the list,
     * and the remaining entity is inserted as a new tag.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void save(List<WebInformationTagSaveEntity> entities, Long informationId) throws ServiceException {
        // A null or empty submission is handled in the else branch, which deletes every stored tag
        // of the record.
        if (entities != null && entities.size() > 0) {
            List<WebInformationTagTable> webInformationTagSaveTables = new ArrayList<>(entities.size());
            // 修改
            List<WebInformationTagTable> webInformationTagTables = webInformationTagRepository.findAllByInformationId(informationId);
            List<WebInformationTagTable> webInformationTagDeleteTables = null;
            // With no stored tags the delete list stays null, and every submitted entity is
            // treated as a new tag.
            if (webInformationTagTables != null && webInformationTagTables.size() > 0) {
                webInformationTagDeleteTables = new ArrayList<>(webInformationTagTables.size());
                for (WebInformationTagTable webInformationTagTable : webInformationTagTables) {
                    boolean isDelete = true;
                    int size = entities.size();
                    for (int i = 0; i < size; i++) {
                        // Entities without an id can never match a stored tag, so they are left in
                        // the list to be inserted below.
                        if (entities.get(i).getId() == null) {
                            continue;
                        }
                        if (webInformationTagTable.getId().equals(entities.get(i).getId())) {
                            BeanUtils.copyProperties(entities.get(i), webInformationTagTable);
                            // The entity's ip, time and userId become the modify audit fields on
                            // an updated tag.
                            webInformationTagTable.setModifyIp(entities.get(i).getIp());
                            webInformationTagTable.setModifyTime(entities.get(i).getTime());
                            webInformationTagTable.setModifyUser(entities.get(i).getUserId());
                            webInformationTagSaveTables.add(webInformationTagTable);
                            isDelete = false;
                            // The matched entity is removed from the caller's list so the insert
                            // loop below skips it; the break right after keeps the shifted indexes
                            // from being read.
                            entities.remove(i);
                            break;
                        }
                    }
                    // A stored tag matched by no submitted id is queued for deletion.
                    if (isDelete) {
                        webInformationTagDeleteTables.add(webInformationTagTable);
                    }
                }
            }
            // 新增
            for (WebInformationTagSaveEntity webInformationTagSaveEntity : entities) {
                // The id is cleared because any entity still in the list is inserted, including
                // one whose id matched no stored tag of this record.
                webInformationTagSaveEntity.setId(null);
                WebInformationTagTable webInformationTagTable = new WebInformationTagTable();
                BeanUtils.copyProperties(webInformationTagSaveEntity, webInformationTagTable);
                // New rows take the informationId passed in, and the entity's ip, time and userId
                // become the add audit fields.
                webInformationTagTable.setInformationId(informationId);
                webInformationTagTable.setAddIp(webInformationTagSaveEntity.getIp());
                webInformationTagTable.setAddTime(webInformationTagSaveEntity.getTime());
                webInformationTagTable.setAddUser(webInformationTagSaveEntity.getUserId());
                webInformationTagSaveTables.add(webInformationTagTable);
            }

            if (webInformationTagSaveTables != null && webInformationTagSaveTables.size() > 0) {
                // Updates and inserts are saved in one batch before the unmatched tags are
                // deleted.
                webInformationTagRepository.save(webInformationTagSaveTables);
            }
            if (webInformationTagDeleteTables != null && webInformationTagDeleteTables.size() > 0) {
                webInformationTagRepository.delete(webInformationTagDeleteTables);
            }
        } else {
            List<WebInformationTagTable> webInformationTagRepositoryAllByInformationId = webInformationTagRepository.findAllByInformationId(informationId);
            if (webInformationTagRepositoryAllByInformationId != null && webInformationTagRepositoryAllByInformationId.size() > 0) {
                webInformationTagRepository.delete(webInformationTagRepositoryAllByInformationId);
            }
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void delete(List<Long> informationIds) throws ServiceException {
        // A null or empty id list does nothing.
        if (informationIds != null && informationIds.size() > 0) {
            List<WebInformationTagTable> webInformationTagRepositoryAllByInformationIdIn = webInformationTagRepository.findAllByInformationIdIn(informationIds);
            if (webInformationTagRepositoryAllByInformationIdIn != null && webInformationTagRepositoryAllByInformationIdIn.size() > 0) {
                webInformationTagRepository.delete(webInformationTagRepositoryAllByInformationIdIn);
            }
        }
    }

    @Override
    public List<WebInformationTagTable> getByInformationIdIn(List<Long> informationIds) throws ServiceException {
        // The repository's list is returned as is, and the caller in the information service
        // removes rows from it while matching.
        List<WebInformationTagTable> webInformationTagRepositoryAllByInformationIdIn = webInformationTagRepository.getAllByInformationIdIn(informationIds);
        if (webInformationTagRepositoryAllByInformationIdIn != null && webInformationTagRepositoryAllByInformationIdIn.size() > 0) {
            return webInformationTagRepositoryAllByInformationIdIn;
        }
        return null;
    }

}
