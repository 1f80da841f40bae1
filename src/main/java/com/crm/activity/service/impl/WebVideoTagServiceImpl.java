/*
 * Reads and writes the tag rows attached to videos through one repository. Lookups turn rows into
 * DTOs or return raw rows for a set of video ids, and both return null instead of an empty list.
 * save reconciles a video's submitted tag list with the stored one: entries whose id matches a
 * stored row update it, stored rows with no match are deleted, and the remaining entries are
 * inserted. delete removes every tag for a list of video ids.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.repository.WebVideoTagRepository;
import com.crm.activity.service.WebVideoTagService;
import com.crm.rely.backend.core.dto.web.video.tag.WebVideoTagDto;
import com.crm.rely.backend.core.entity.web.video.tag.WebVideoTagSaveEntity;
import com.crm.rely.backend.core.pojo.table.WebVideoTagTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WebVideoTagServiceImpl implements WebVideoTagService {

    @Autowired
    private WebVideoTagRepository webInformationTagRepository;

    @Override
    public List<WebVideoTagDto> getByVideoId(Long informationId) throws ServiceException {
        // Only id and tag are carried into each DTO. When the video has no tags, the method
        // returns null rather than an empty list.
        List<WebVideoTagTable> webInformationTagRepositoryAllByVideoId = webInformationTagRepository.getAllByVideoId(informationId);
        if (webInformationTagRepositoryAllByVideoId != null && webInformationTagRepositoryAllByVideoId.size() > 0) {
            List<WebVideoTagDto> tagDtos = new ArrayList<WebVideoTagDto>(webInformationTagRepositoryAllByVideoId.size());
            for (WebVideoTagTable webInformationTagTable : webInformationTagRepositoryAllByVideoId) {
                WebVideoTagDto webInformationTagDto = new WebVideoTagDto();
                webInformationTagDto.setTag(webInformationTagTable.getTag());
                webInformationTagDto.setId(webInformationTagTable.getId());
                tagDtos.add(webInformationTagDto);
            }
            return tagDtos;
        }
        return null;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void save(List<WebVideoTagSaveEntity> entities, Long informationId) throws ServiceException {
        // A null or empty tag list means the video should have no tags, so every stored tag for it
        // is deleted.
        if (entities == null || entities.size() <= 0) {
            List<WebVideoTagTable> webInformationTagRepositoryAllByVideoId = webInformationTagRepository.findAllByVideoId(informationId);
            if (webInformationTagRepositoryAllByVideoId != null && webInformationTagRepositoryAllByVideoId.size() > 0) {
                webInformationTagRepository.delete(webInformationTagRepositoryAllByVideoId);
            }
            return;
        }
        List<WebVideoTagTable> webInformationTagSaveTables = new ArrayList<WebVideoTagTable>(entities.size());
        List<WebVideoTagTable> webInformationTagDeleteTables = null;
        // Each stored row starts as a delete candidate and is kept only when a submitted entry
        // carries its id.
        List<WebVideoTagTable> webInformationTagTables = this.webInformationTagRepository.findAllByVideoId(informationId);
        if (webInformationTagTables != null && webInformationTagTables.size() > 0) {
            webInformationTagDeleteTables = new ArrayList<>(webInformationTagTables.size());
            //循环数据库信息，并将需要修改的提取出，其他的删除 
            for (WebVideoTagTable webInformationTagTable : webInformationTagTables) {
                boolean isDelete = true;
                int size = entities.size();
                // Entries with a null id never match here and are handled as new below. A stored
                // row's id is expected to be non-null.
                for (int i = 0; i < size; i++) {
                    //找匹配项目 
                    if (entities.get(i).getId() != null && webInformationTagTable.getId().equals(entities.get(i).getId())) {
                        //匹配不需要删除
                        isDelete = false;
                        //匹配项目，需要更新 
                        BeanUtils.copyProperties(entities.get(i), webInformationTagTable);
                        // A matched entry's properties are copied onto the stored row, then the
                        // entry's ip, time and user are recorded as the modify fields.
                        webInformationTagTable.setModifyIp(entities.get(i).getIp());
                        webInformationTagTable.setModifyTime(entities.get(i).getTime());
                        webInformationTagTable.setModifyUser(entities.get(i).getUserId());
                        // The matched entry is then removed from the caller's list, which shrinks
                        // in place, so afterwards the list holds only entries to insert. The break
                        // stops at the first match.
                        webInformationTagSaveTables.add(webInformationTagTable);
                        //删除出循环 
                        entities.remove(i);
                        break;
                    }

                }
                if (isDelete) {
                    webInformationTagDeleteTables.add(webInformationTagTable);
                }
            }
        }

        //设置附属id 
        for (WebVideoTagSaveEntity webInformationTagSaveEntity : entities) {
            // Any leftover id, including one that matched no stored row, is cleared so the copied
            // row has no id. The row is tied to this video, with the entry's ip, time and user
            // recorded as the add fields. Example: with stored ids 1 and 2 and entries 2 and one
            // without id, row 2 is updated, row 1 is deleted and a new row is added.
            webInformationTagSaveEntity.setId(null);
            WebVideoTagTable webInformationTagTable = new WebVideoTagTable();
            BeanUtils.copyProperties(webInformationTagSaveEntity, webInformationTagTable);
            webInformationTagTable.setVideoId(informationId);
            webInformationTagTable.setAddIp(webInformationTagSaveEntity.getIp());
            webInformationTagTable.setAddTime(webInformationTagSaveEntity.getTime());
            webInformationTagTable.setAddUser(webInformationTagSaveEntity.getUserId());
            webInformationTagSaveTables.add(webInformationTagTable);
        }
        //判断需要保存 
        if (webInformationTagSaveTables != null && webInformationTagSaveTables.size() > 0) {
            // Updates and inserts are saved together before deletions, all in one transaction that
            // rolls back on any exception.
            this.webInformationTagRepository.save(webInformationTagSaveTables);
        }
        //判断需要删除 
        if (webInformationTagDeleteTables != null && webInformationTagDeleteTables.size() > 0) {
            this.webInformationTagRepository.delete(webInformationTagDeleteTables);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(List<Long> informationIds) throws ServiceException {
        // A null or empty id list does nothing.
        if (informationIds != null && informationIds.size() > 0) {
            List<WebVideoTagTable> webInformationTagRepositoryAllByVideoIdIn = this.webInformationTagRepository.findAllByVideoIdIn(informationIds);
            if (webInformationTagRepositoryAllByVideoIdIn != null && webInformationTagRepositoryAllByVideoIdIn.size() > 0) {
                this.webInformationTagRepository.delete(webInformationTagRepositoryAllByVideoIdIn);
            }
        }
    }

    @Override
    public List<WebVideoTagTable> getByVideoIdIn(List<Long> informationIds) throws ServiceException {
        // A non-empty result is returned as the repository's own list, so a caller that removes
        // from it changes that list. An empty result becomes null.
        List<WebVideoTagTable> webInformationTagRepositoryAllByVideoIdIn = webInformationTagRepository.getAllByVideoIdIn(informationIds);
        if (webInformationTagRepositoryAllByVideoIdIn != null && webInformationTagRepositoryAllByVideoIdIn.size() > 0) {
            return webInformationTagRepositoryAllByVideoIdIn;
        }
        return null;
    }
}
