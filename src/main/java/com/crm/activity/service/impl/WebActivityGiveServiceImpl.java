/*
 * Stores and reads activity records, each with its own login-type rows and agent rows. add and
 * update save the activity row first and then pass its id to the login-type and agent services;
 * delete removes by the same ids. Each of these runs in one transaction, so a failing child save
 * or delete rolls the parent back. The list reads get a count and a page from the mapper and
 * convert each row with transform, which turns the stored comma-joined country string into a list.
 * They then attach login types with one batched lookup. updateNumber adds a delta to the row's
 * number counter.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebActivityGiveMapper;
import com.crm.activity.dao.repository.WebActivityGiveRepository;
import com.crm.activity.service.WebActivityGiveAgentService;
import com.crm.activity.service.WebActivityGiveLoginTypeService;
import com.crm.activity.service.WebActivityGiveService;
import com.crm.activity.service.impl.base.BaseUploadServiceImpl;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.give.WebActivityGiveConfigDto;
import com.crm.rely.backend.core.dto.web.activity.give.WebActivityGiveSearchDto;
import com.crm.rely.backend.core.dto.web.activity.give.agent.WebActivityGiveAgentDto;
import com.crm.rely.backend.core.dto.web.activity.give.type.WebActivityGiveLoginTypeDto;
import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveAddEntity;
import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveSearchEntity;
import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveSearchListEntity;
import com.crm.rely.backend.core.entity.web.activity.give.WebActivityGiveUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityGiveLoginTypeTable;
import com.crm.rely.backend.core.pojo.table.WebActivityGiveTable;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class WebActivityGiveServiceImpl extends BaseUploadServiceImpl implements WebActivityGiveService {

    @Autowired
    private WebActivityGiveRepository webActivityRepository;

    @Autowired
    private WebActivityGiveLoginTypeService webActivityGiveLoginTypeService;

    @Autowired
    private WebActivityGiveAgentService webActivityGiveAgentService;

    /**
     * The mapper serves the count, page and agent lookups; by-id reads, saves and deletes go
     * through the repository above.
     */
    @Autowired
    private WebActivityGiveMapper webActivityMapper;

    /**
     * Throws "activity_not_exist_error" instead of returning null, so the methods in this class
     * that call it get a row or an exception.
     */
    @Override
    public WebActivityGiveTable getById(Long id) throws ServiceException {
        WebActivityGiveTable table = this.webActivityRepository.getFirstById(id);
        if (table == null) {
            throw new ServiceException("activity_not_exist_error");
        }
        return table;
    }

    /**
     * Builds the full detail view, with content kept, from the activity row, its login types and
     * its agent rows, using three separate lookups by the same id.
     */
    @Override
    public BaseResultDto<WebActivityGiveSearchDto> searchSingle(Long id) throws ServiceException {
        WebActivityGiveTable webActivityTable = this.getById(id);
        if (webActivityTable == null) {
            throw new ServiceException("system_error");
        }
        WebActivityGiveSearchDto dto = this.transform(webActivityTable);
        List<WebActivityGiveLoginTypeDto> loginTypes = this.webActivityGiveLoginTypeService.getByActivityId(id);
        dto.setLoginTypes(loginTypes);
        List<WebActivityGiveAgentDto> webActivityGiveAgentDtos = this.webActivityGiveAgentService.getByActivityId(id);
        dto.setAgentIbNos(webActivityGiveAgentDtos);
        return BaseResultDto.success(dto);
    }

    @Override
    public ResultWithPagerDto<WebActivityGiveSearchDto> pageSearchList(WebActivityGiveSearchEntity entity) throws ServiceException {
        // A null or zero count returns the page info with no rows and skips the list query. A
        // positive count followed by no rows returns the page info too.
        Integer count = this.webActivityMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<WebActivityGiveTable> webActivityTables = this.webActivityMapper.pageList(entity);
        if (webActivityTables == null || webActivityTables.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<WebActivityGiveSearchDto> webActivitySearchDtos = new ArrayList<>(webActivityTables.size());
        List<Long> activityIds = new ArrayList<>(count);
        for (WebActivityGiveTable webActivityTable : webActivityTables) {
            WebActivityGiveSearchDto webActivitySearchDto = this.transform(webActivityTable);
            // List rows drop their content, so only searchSingle returns it.
            webActivitySearchDto.setContent(null);
            webActivitySearchDtos.add(webActivitySearchDto);
            activityIds.add(webActivityTable.getId());
        }
        // One query covers the login types of the whole page, not one query per row.
        this.setLoginTypes(webActivitySearchDtos, activityIds);
        return ResultWithPagerDto.success(pageDto, webActivitySearchDtos);
    }

    /**
     * Same flow as the overload above, but the count and page come from the manager queries. The
     * id list is sized by the page rather than by the total count.
     */
    @Override
    public ResultWithPagerDto<WebActivityGiveSearchDto> pageSearchList(WebActivityGiveSearchListEntity entity) throws ServiceException {
        Integer count = this.webActivityMapper.countMangerList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<WebActivityGiveTable> webActivityTables = this.webActivityMapper.pageMangerList(entity);
        if (webActivityTables == null || webActivityTables.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<WebActivityGiveSearchDto> webActivitySearchDtos = new ArrayList<>(webActivityTables.size());
        List<Long> ids = new ArrayList<>(webActivityTables.size());
        for (WebActivityGiveTable webActivityTable : webActivityTables) {
            WebActivityGiveSearchDto webActivitySearchDto = this.transform(webActivityTable);
            webActivitySearchDto.setContent(null);
            webActivitySearchDtos.add(webActivitySearchDto);
            ids.add(webActivityTable.getId());
        }
        this.setLoginTypes(webActivitySearchDtos, ids);
        return ResultWithPagerDto.success(pageDto, webActivitySearchDtos);
    }

    /**
     * Runs in one transaction, so the activity row and its child rows are written together or not
     * at all.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebActivityGiveAddEntity entity) throws ServiceException {
        WebActivityGiveTable webActivityTable = new WebActivityGiveTable();
        BeanUtils.copyProperties(entity, webActivityTable);
        // The list of countries is stored as one joined string, for example ["A","B"] becomes
        // "A,B". BeanUtils copies only properties whose types are assignable, so this field needs
        // the explicit join. With a null or empty list the field keeps whatever the copy left.
        if (entity.getCountrys() != null && entity.getCountrys().size() > 0) {
            webActivityTable.setCountrys(String.join(",", entity.getCountrys()));
        }
        // The save must come first, because the child rows below are keyed by the id it yields.
        this.webActivityRepository.save(webActivityTable);
        this.webActivityGiveLoginTypeService.save(entity.getLoginTypes(), webActivityTable.getId());
        this.webActivityGiveAgentService.save(entity.getAgentIbNos(), webActivityTable.getId());
    }

    /**
     * Throws "info_not_found" for an unknown id. Otherwise the entity's matching properties
     * overwrite the loaded row before it is saved again.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebActivityGiveUpdateEntity entity) throws ServiceException {
        WebActivityGiveTable webActivityTable = this.webActivityRepository.findFirstById(entity.getId());
        if (webActivityTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        BeanUtils.copyProperties(entity, webActivityTable);
        // Empty or null countries leave the row's earlier joined string in place, because the list
        // is not copied onto the string field.
        if (entity.getCountrys() != null && entity.getCountrys().size() > 0) {
            webActivityTable.setCountrys(String.join(",", entity.getCountrys()));
        }
        this.webActivityRepository.save(webActivityTable);
        // The children are written only after the parent save, with the same id as in add.
        this.webActivityGiveLoginTypeService.save(entity.getLoginTypes(), webActivityTable.getId());
        this.webActivityGiveAgentService.save(entity.getAgentIbNos(), webActivityTable.getId());
    }

    /**
     * Deletes the loaded activity rows, then the login-type and agent rows, all by the ids from
     * the request.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebActivityGiveDeleteEntity entity) throws ServiceException {
        List<WebActivityGiveTable> webActivityTables = this.webActivityRepository.findAllByIdIn(entity.getIds());
        if (webActivityTables == null) {
            throw ServiceException.exception("info_not_found");
        }
        this.webActivityRepository.delete(webActivityTables);
        this.webActivityGiveLoginTypeService.delete(entity.getIds());
        this.webActivityGiveAgentService.delete(entity.getIds());
    }

    /**
     * Stores the upload under the "/web/activity/give" sub-path through the inherited saveFile and
     * returns the path that saveFile gives back.
     */
    @Override
    public String uploadFile(MultipartFile file) throws Exception {
        String middlePath = "/web/activity/give";
        String path = this.saveFile(middlePath, file);
        return path;
    }

    /**
     * Adds a signed delta to the counter and treats a missing value as 0. For example, null plus 3
     * gives 3, and 5 plus -1 gives 4. A null row is ignored with no error.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateNumber(WebActivityGiveTable webActivityTable, int number) throws ServiceException {
        if (webActivityTable != null) {
            if (webActivityTable.getNumber() == null) {
                webActivityTable.setNumber(0);
            }
            webActivityTable.setNumber(webActivityTable.getNumber() + number);
            webActivityRepository.save(webActivityTable);
        }
    }

    /**
     * When the id finds no row, the null row is passed on and the overload above does nothing.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateNumber(Long id, int number) throws ServiceException {
        WebActivityGiveTable webActivityTable = webActivityRepository.findFirstById(id);
        this.updateNumber(webActivityTable, number);
    }

    /**
     * Returns null when the agent and ib pair has no activity. Otherwise it builds a config view
     * with the countries split back into a list and the login types reduced to their loginType
     * values.
     */
    @Override
    public WebActivityGiveConfigDto getByAgentId(Long agentId, Long ibId) throws ServiceException {
        WebActivityGiveTable webActivityGiveTable = this.webActivityMapper.getByAgentId(agentId, ibId);
        if (webActivityGiveTable == null) {
            return null;
        }
        WebActivityGiveConfigDto dto = new WebActivityGiveConfigDto();
        BeanUtils.copyProperties(webActivityGiveTable, dto);
        if(!Strings.isNullOrEmpty(webActivityGiveTable.getCountrys())) {
            dto.setCountrys(Arrays.asList(webActivityGiveTable.getCountrys().split(",")));
        }
        // A null lookup result leaves loginTypes unset, while an empty list sets an empty list.
        List<WebActivityGiveLoginTypeDto> loginTypes = this.webActivityGiveLoginTypeService.getByActivityId(webActivityGiveTable.getId());
        if (loginTypes != null) {
            List<Long> types = new ArrayList<>(loginTypes.size());
            for (WebActivityGiveLoginTypeDto loginType : loginTypes) {
                types.add(loginType.getLoginType());
            }
            dto.setLoginTypes(types);
        }
        return dto;
    }

    /**
     * Distributes one batched list of login-type rows onto the page's views by activity id. It
     * removes each matched row from that list, so the list must be mutable and each row goes to at
     * most one view. Later views also scan a shorter list.
     */
    private void setLoginTypes(List<WebActivityGiveSearchDto> webActivitySearchDtos, List<Long> activityIds) throws ServiceException {
        if (webActivitySearchDtos == null || webActivitySearchDtos.size() <= 0 || activityIds == null || activityIds.size() <= 0) {
            return;
        }
        List<WebActivityGiveLoginTypeTable> webActivityLoginTypeTables = this.webActivityGiveLoginTypeService.getByActivityIdIn(activityIds);
        if (webActivityLoginTypeTables == null || webActivityLoginTypeTables.size() <= 0) {
            return;
        }

        for (WebActivityGiveSearchDto webActivitySearchDto : webActivitySearchDtos) {
            // Example: rows [r1 of 7, r2 of 8, r3 of 7] and a view with id 7. r1 matches and is
            // removed, leaving size 2. r2 misses and i becomes 1. r3 matches and is removed,
            // leaving [r2] for the view with id 8.
            int size = webActivityLoginTypeTables.size();
            List<WebActivityGiveLoginTypeDto> tags = new ArrayList<>();
            int i = 0;
            // matched rows are removed, so the index only advances on a miss
            while (i < size) {
                WebActivityGiveLoginTypeTable webActivityLoginTypeTable = webActivityLoginTypeTables.get(i);
                // A view with a null id never matches, so it gets no login types.
                if (webActivitySearchDto.getId() == null || !webActivitySearchDto.getId().equals(webActivityLoginTypeTable.getActivityId())) {
                    i++;
                    continue;
                }
                WebActivityGiveLoginTypeDto webActivityLoginTypeDto = new WebActivityGiveLoginTypeDto();
                webActivityLoginTypeDto.setId(webActivityLoginTypeTable.getId());
                webActivityLoginTypeDto.setLoginType(webActivityLoginTypeTable.getLoginType());
                tags.add(webActivityLoginTypeDto);
                size--;
                webActivityLoginTypeTables.remove(webActivityLoginTypeTable);
            }
            // Views with no matching rows are left without login types from this method.
            if (tags != null && tags.size() > 0) {
                webActivitySearchDto.setLoginTypes(tags);
            }
        }
    }

    /**
     * Shared by the single and list reads. A null or empty country string leaves the view's
     * countries as copied.
     */
    public WebActivityGiveSearchDto transform(WebActivityGiveTable webActivityTable) {
        WebActivityGiveSearchDto webActivitySearchDto = new WebActivityGiveSearchDto();
        BeanUtils.copyProperties(webActivityTable, webActivitySearchDto);
        if(!Strings.isNullOrEmpty(webActivityTable.getCountrys())) {
            webActivitySearchDto.setCountrys(Arrays.asList(webActivityTable.getCountrys().split(",")));
        }
        return webActivitySearchDto;
    }

}
