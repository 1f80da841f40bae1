/*
 * Reads, pages, creates, updates and deletes web activities, and keeps each activity's four child
 * lists (login types, tags, group types, close functions) in step with it through one service per
 * child type. Reads load the activity rows first, map each row to a search DTO with transform,
 * then attach child lists: single reads query per child service, while paged reads issue one
 * batched query per child type for all ids on the page and match rows back in memory. Writes save
 * the activity row first and then hand each child list to its service with the activity id, all
 * inside one transaction. The class also adjusts a stored counter, builds a dropdown by language
 * and stores uploads under a fixed sub-path.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebActivityMapper;
import com.crm.activity.dao.repository.WebActivityRepository;
import com.crm.activity.service.WebActivityCloseFunctionService;
import com.crm.activity.service.WebActivityGroupTypeService;
import com.crm.activity.service.WebActivityLoginTypeService;
import com.crm.activity.service.WebActivityService;
import com.crm.activity.service.WebActivityTagService;
import com.crm.activity.service.impl.base.BaseUploadServiceImpl;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.activity.WebActivityDropdownDto;
import com.crm.rely.backend.core.dto.web.activity.WebActivitySearchDto;
import com.crm.rely.backend.core.dto.web.activity.close.function.WebActivityCloseFunctionDto;
import com.crm.rely.backend.core.dto.web.activity.group.type.WebActivityGroupTypeDto;
import com.crm.rely.backend.core.dto.web.activity.login.type.WebActivityLoginTypeDto;
import com.crm.rely.backend.core.dto.web.activity.tag.WebActivityTagDto;
import com.crm.rely.backend.core.entity.web.activity.WebActivityAddEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivityDeleteEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivityDropdownEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivitySearchEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivitySearchListEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivityUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityCloseFunctionTable;
import com.crm.rely.backend.core.pojo.table.WebActivityGroupTypeTable;
import com.crm.rely.backend.core.pojo.table.WebActivityLoginTypeTable;
import com.crm.rely.backend.core.pojo.table.WebActivityTable;
import com.crm.rely.backend.core.pojo.table.WebActivityTagTable;
import com.crm.rely.backend.exception.ServiceException;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class WebActivityServiceImpl extends BaseUploadServiceImpl implements WebActivityService {

    @Autowired
    private WebActivityRepository webActivityRepository;
    /**
     * Each child service reads and writes the rows of one child type keyed by activity id; this
     * class only calls them after the parent row exists.
     */
    @Autowired
    private WebActivityLoginTypeService webActivityLoginTypeService;
    @Autowired
    private WebActivityTagService webActivityTagService;
    @Autowired
    private WebActivityGroupTypeService webActivityGroupTypeService;
    @Autowired
    private WebActivityCloseFunctionService webActivityCloseFunctionService;
    @Autowired
    private WebActivityMapper webActivityMapper;

    @Override
    public WebActivityTable getById(Long id) throws ServiceException {
        WebActivityTable table = webActivityRepository.getFirstById(id);
        if (table == null) {
            throw new ServiceException("activity_not_exist_error");
        }
        return table;
    }

    @Override
    public BaseResultDto<WebActivitySearchDto> searchSingle(Long id) throws ServiceException {
        // Missing ids fail inside getById with "activity_not_exist_error" before any child list is
        // loaded.
        WebActivityTable webActivityTable = getById(id);
        if (webActivityTable == null) {
            throw new ServiceException("system_error");
        }
        WebActivitySearchDto customActivityApplySearchDto = transform(webActivityTable);

        // A child service may return null when no rows exist (the tag service does), in which case
        // that DTO field is set to null rather than an empty list.
        List<WebActivityLoginTypeDto> loginTypes = webActivityLoginTypeService.getByActivityId(id);
        customActivityApplySearchDto.setLoginTypes(loginTypes);

        List<WebActivityTagDto> tagDtos = webActivityTagService.getByActivityId(id);
        customActivityApplySearchDto.setTags(tagDtos);

        List<WebActivityCloseFunctionDto> webActivityCloseFunctionDtos = webActivityCloseFunctionService.getByActivityId(id);
        customActivityApplySearchDto.setCloseFunctions(webActivityCloseFunctionDtos);

        List<WebActivityGroupTypeDto> webActivityGroupTypeDtos = webActivityGroupTypeService.getByActivityId(id);
        customActivityApplySearchDto.setGroupTypes(webActivityGroupTypeDtos);

        return BaseResultDto.success(customActivityApplySearchDto);
    }

    @Override
    public ResultWithPagerDto<WebActivitySearchDto> pageSearchList(WebActivitySearchEntity entity) throws ServiceException {
        // The count runs first so an empty result skips the page query and all four child queries;
        // the pager is still built from the count so callers get paging info either way.
        Integer count = webActivityMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        // A positive count followed by an empty page returns the empty page.
        List<WebActivityTable> webActivityTables = webActivityMapper.pageList(entity);
        if (webActivityTables == null || webActivityTables.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        // Ids are gathered in page order alongside the DTOs so each child type can be fetched with
        // a single IN query instead of one query per activity.
        List<WebActivitySearchDto> webActivitySearchDtos = new ArrayList<>(webActivityTables.size());
        List<Long> activityIds = new ArrayList<>(count);
        for (WebActivityTable webActivityTable : webActivityTables) {
            WebActivitySearchDto webActivitySearchDto = transform(webActivityTable);
            webActivitySearchDtos.add(webActivitySearchDto);
            activityIds.add(webActivityTable.getId());
        }
        //获取子列表
        setLoginTypes(webActivitySearchDtos, activityIds);
        // The four attach steps are independent; each one leaves a DTO's field untouched when no
        // child rows match it.
        setTags(webActivitySearchDtos, activityIds);
        setCloseFunction(webActivitySearchDtos, activityIds);
        setGroupTypes(webActivitySearchDtos, activityIds);
        return ResultWithPagerDto.success(pageDto, webActivitySearchDtos);
    }

    @Override
    public ResultWithPagerDto<WebActivitySearchDto> pageSearchList(WebActivitySearchListEntity entity) throws ServiceException {
        // Same flow as the other overload but driven by the manager count and page queries; the
        // DTO mapping and child attachment are identical.
        Integer count = webActivityMapper.countMangerList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<WebActivityTable> webActivityTables = webActivityMapper.pageMangerList(entity);
        if (webActivityTables == null || webActivityTables.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        List<WebActivitySearchDto> webActivitySearchDtos = new ArrayList<>(webActivityTables.size());
        List<Long> ids = new ArrayList<>(webActivityTables.size());
        for (WebActivityTable webActivityTable : webActivityTables) {
            WebActivitySearchDto webActivitySearchDto = transform(webActivityTable);
            webActivitySearchDtos.add(webActivitySearchDto);
            ids.add(webActivityTable.getId());
        }
        //获取子列表
        setLoginTypes(webActivitySearchDtos, ids);
        setTags(webActivitySearchDtos, ids);
        setCloseFunction(webActivitySearchDtos, ids);
        setGroupTypes(webActivitySearchDtos, ids);
        return ResultWithPagerDto.success(pageDto, webActivitySearchDtos);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebActivityAddEntity entity) throws ServiceException {
        WebActivityTable webActivityTable = new WebActivityTable();
        // Spring's copyProperties only copies properties whose names match and whose types are
        // assignable, so the country list is joined into a comma string by hand; for example
        // ["CN","US"] is stored as "CN,US".
        BeanUtils.copyProperties(entity, webActivityTable);
        // With a null or empty country list the column is left unset on the new row.
        if (entity.getCountrys() != null && entity.getCountrys().size() > 0) {
            webActivityTable.setCountrys(String.join(",", entity.getCountrys()));
        }
        // The activity is saved before its children because every child save is keyed by
        // webActivityTable.getId(), read after this save.
        webActivityRepository.save(webActivityTable);
        //标签
        webActivityTagService.save(entity.getTags(), webActivityTable.getId());
        //登录类型
        webActivityLoginTypeService.save(entity.getLoginTypes(), webActivityTable.getId());
        //组分类
        webActivityGroupTypeService.save(entity.getGroupTypes(), webActivityTable.getId());
        // Like the three calls above, this syncs close functions to exactly the given list;
        // because the class-level transaction uses rollbackFor Exception, a failure in any child
        // save also rolls back the activity insert.
        webActivityCloseFunctionService.save(entity.getCloseFunctions(), webActivityTable.getId());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebActivityUpdateEntity entity) throws ServiceException {
        // Unlike getById, a missing row here raises "info_not_found".
        WebActivityTable webActivityTable = webActivityRepository.findFirstById(entity.getId());
        if (webActivityTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        // Properties copied from the request overwrite the loaded row; when the country list is
        // null or empty, the stored country string keeps its previous value.
        BeanUtils.copyProperties(entity, webActivityTable);
        if (entity.getCountrys() != null && entity.getCountrys().size() > 0) {
            webActivityTable.setCountrys(String.join(",", entity.getCountrys()));
        }
        webActivityRepository.save(webActivityTable);
        //标签
        webActivityTagService.save(entity.getTags(), webActivityTable.getId());
        //登录类型
        webActivityLoginTypeService.save(entity.getLoginTypes(), webActivityTable.getId());
        //组分类
        webActivityGroupTypeService.save(entity.getGroupTypes(), webActivityTable.getId());
        webActivityCloseFunctionService.save(entity.getCloseFunctions(), webActivityTable.getId());

    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebActivityDeleteEntity entity) throws ServiceException {
        // Loads every activity whose id is in the request and deletes those rows in one call, then
        // removes tag and login type rows for the same ids.
        List<WebActivityTable> webActivityTables = webActivityRepository.findAllByIdIn(entity.getIds());
        if (webActivityTables == null) {
            throw ServiceException.exception("info_not_found");
        }
        webActivityRepository.delete(webActivityTables);
        //删除子类信息
        webActivityTagService.delete(entity.getIds());
        webActivityLoginTypeService.delete(entity.getIds());
    }

    @Override
    public String uploadFile(MultipartFile file) throws Exception {
        // Files go through the base class's saveFile under the "/web/activity" sub-path, and the
        // path it returns is passed back unchanged.
        String middlePath = "/web/activity";
        String path = saveFile(middlePath, file);
        return path;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateNumber(WebActivityTable webActivityTable, int number) throws ServiceException {
        // A null row is ignored silently, so the id overload does nothing for an unknown id.
        if (webActivityTable != null) {
            // A null counter is treated as 0 before adding; for example null plus 3 stores 3, and
            // 5 plus -2 stores 3. No lower bound is applied to the result.
            if (webActivityTable.getNumber() == null) {
                webActivityTable.setNumber(0);
            }
            webActivityTable.setNumber(webActivityTable.getNumber() + number);
            webActivityRepository.save(webActivityTable);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateNumber(Long id, int number) throws ServiceException {
        // Looks the row up and delegates; this self-call runs inside the transaction already
        // opened for this method.
        WebActivityTable webActivityTable = webActivityRepository.findFirstById(id);
        updateNumber(webActivityTable, number);
    }

    @Override
    public BaseResultDto<List<WebActivityDropdownDto>> getDropdown(WebActivityDropdownEntity entity) throws Exception {
        // Rows come from the mapper filtered by the request language; an empty or null result
        // returns a success with an empty list.
        List<WebActivityTable> tables = webActivityMapper.getByLang(entity.getLang());
        if (CollectionUtils.isEmpty(tables)) {
            return BaseResultDto.success(Lists.newArrayList());
        }
        List<WebActivityDropdownDto> dtos = Lists.newArrayList();
        for (WebActivityTable table : tables) {
            WebActivityDropdownDto dto = new WebActivityDropdownDto();
            // The dropdown id is taken from the activity's group type activity value, not from the
            // row id, and the name from its title.
            dto.setId(table.getGroupTypeActivity());
            dto.setName(table.getTitle());
            dtos.add(dto);
        }
        return BaseResultDto.success(dtos);
    }

    /**
     * Fetches login type rows for all page ids at once, then for each DTO collects the rows whose
     * activity id equals the DTO id and removes them from the fetched list, so later DTOs scan
     * fewer rows.
     */
    private void setLoginTypes(List<WebActivitySearchDto> webActivitySearchDtos, List<Long> activityIds) throws ServiceException {
        if (webActivitySearchDtos == null || webActivitySearchDtos.size() <= 0 || activityIds == null || activityIds.size() <= 0) {
            return;
        }
        // The returned list is modified in place by the removals below.
        List<WebActivityLoginTypeTable> webActivityLoginTypeTables = webActivityLoginTypeService.getByActivityIdIn(activityIds);
        if (webActivityLoginTypeTables == null || webActivityLoginTypeTables.size() <= 0) {
            return;
        }
        for (WebActivitySearchDto webActivitySearchDto : webActivitySearchDtos) {
            // size is taken per DTO from the shrinking list and kept in step with each removal.
            int size = webActivityLoginTypeTables.size();
            List<WebActivityLoginTypeDto> tags = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                WebActivityLoginTypeTable webActivityLoginTypeTable = webActivityLoginTypeTables.get(i);
                if (webActivitySearchDto.getId() != null && webActivitySearchDto.getId().equals(webActivityLoginTypeTable.getActivityId())) {
                    WebActivityLoginTypeDto webActivityLoginTypeDto = new WebActivityLoginTypeDto();
                    webActivityLoginTypeDto.setId(webActivityLoginTypeTable.getId());
                    webActivityLoginTypeDto.setLoginType(webActivityLoginTypeTable.getLoginType());
                    tags.add(webActivityLoginTypeDto);
                    // After a match the row is removed, which shifts the next row into index i;
                    // size-- and i-- make the loop reread that index. For example, with rows [A1,
                    // A2, B1] and DTO A, index 0 matches A1, then A2 at index 0 again, leaving
                    // [B1] for DTO B.
                    size--;
                    i--;
                    webActivityLoginTypeTables.remove(webActivityLoginTypeTable);
                }
            }
            // A DTO with no matching rows keeps whatever value transform gave it.
            if (tags != null && tags.size() > 0) {
                webActivitySearchDto.setLoginTypes(tags);
            }
        }
    }

    /**
     * Same batched fetch, match, remove and reindex scheme as setLoginTypes, applied to tag rows;
     * a null activity id on a row never matches because equals is called on the DTO id.
     */
    private void setTags(List<WebActivitySearchDto> webActivitySearchDtos, List<Long> activityIds) throws ServiceException {
        if (webActivitySearchDtos == null || webActivitySearchDtos.size() <= 0 || activityIds == null || activityIds.size() <= 0) {
            return;
        }
        List<WebActivityTagTable> webActivityTables = webActivityTagService.getByActivityIdIn(activityIds);
        if (webActivityTables == null || webActivityTables.size() <= 0) {
            return;
        }
        for (WebActivitySearchDto webActivitySearchDto : webActivitySearchDtos) {
            int size = webActivityTables.size();
            List<WebActivityTagDto> tags = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                WebActivityTagTable webActivityTagTable = webActivityTables.get(i);
                if (webActivitySearchDto.getId() != null && webActivitySearchDto.getId().equals(webActivityTagTable.getActivityId())) {
                    WebActivityTagDto webActivityTagDto = new WebActivityTagDto();
                    webActivityTagDto.setId(webActivityTagTable.getId());
                    webActivityTagDto.setTag(webActivityTagTable.getTag());
                    tags.add(webActivityTagDto);
                    size--;
                    i--;
                    webActivityTables.remove(webActivityTagTable);
                }
            }
            if (tags != null && tags.size() > 0) {
                webActivitySearchDto.setTags(tags);
            }
        }
    }


    /**
     * Same scheme as setLoginTypes for group type rows, copying each row's id and group type into
     * a DTO.
     */
    private void setGroupTypes(List<WebActivitySearchDto> webActivitySearchDtos, List<Long> activityIds) throws ServiceException {
        if (webActivitySearchDtos == null || webActivitySearchDtos.size() <= 0 || activityIds == null || activityIds.size() <= 0) {
            return;
        }
        List<WebActivityGroupTypeTable> webActivityGroupTypeTables = webActivityGroupTypeService.getByActivityIdIn(activityIds);
        if (webActivityGroupTypeTables == null || webActivityGroupTypeTables.size() <= 0) {
            return;
        }
        for (WebActivitySearchDto webActivitySearchDto : webActivitySearchDtos) {
            int size = webActivityGroupTypeTables.size();
            List<WebActivityGroupTypeDto> webActivityGroupTypeDtos = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                WebActivityGroupTypeTable webActivityGroupTypeTable = webActivityGroupTypeTables.get(i);
                if (webActivitySearchDto.getId() != null && webActivitySearchDto.getId().equals(webActivityGroupTypeTable.getActivityId())) {
                    WebActivityGroupTypeDto webActivityLoginTypeDto = new WebActivityGroupTypeDto();
                    webActivityLoginTypeDto.setId(webActivityGroupTypeTable.getId());
                    webActivityLoginTypeDto.setGroupType(webActivityGroupTypeTable.getGroupType());
                    webActivityGroupTypeDtos.add(webActivityLoginTypeDto);
                    size--;
                    i--;
                    webActivityGroupTypeTables.remove(webActivityGroupTypeTable);
                }
            }
            if (webActivityGroupTypeDtos != null && webActivityGroupTypeDtos.size() > 0) {
                webActivitySearchDto.setGroupTypes(webActivityGroupTypeDtos);
            }
        }
    }

    /**
     * Same scheme as setLoginTypes for close function rows, copying each row's id and close
     * function value.
     */
    private void setCloseFunction(List<WebActivitySearchDto> webActivitySearchDtos, List<Long> activityIds) throws ServiceException {
        if (webActivitySearchDtos == null || webActivitySearchDtos.size() <= 0 || activityIds == null || activityIds.size() <= 0) {
            return;
        }
        List<WebActivityCloseFunctionTable> webActivityCloseFunctionTables = webActivityCloseFunctionService.getByActivityIdIn(activityIds);
        if (webActivityCloseFunctionTables == null || webActivityCloseFunctionTables.size() <= 0) {
            return;
        }
        for (WebActivitySearchDto webActivitySearchDto : webActivitySearchDtos) {
            int size = webActivityCloseFunctionTables.size();
            List<WebActivityCloseFunctionDto> webActivityCloseFunctionDtos = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                WebActivityCloseFunctionTable webActivityCloseFunctionTable = webActivityCloseFunctionTables.get(i);
                if (webActivitySearchDto.getId() != null && webActivitySearchDto.getId().equals(webActivityCloseFunctionTable.getActivityId())) {
                    WebActivityCloseFunctionDto webActivityCloseFunctionDto = new WebActivityCloseFunctionDto();
                    webActivityCloseFunctionDto.setId(webActivityCloseFunctionTable.getId());
                    webActivityCloseFunctionDto.setCloseFunction(webActivityCloseFunctionTable.getCloseFunction());
                    webActivityCloseFunctionDtos.add(webActivityCloseFunctionDto);
                    size--;
                    i--;
                    webActivityCloseFunctionTables.remove(webActivityCloseFunctionTable);
                }
            }
            if (webActivityCloseFunctionDtos != null && webActivityCloseFunctionDtos.size() > 0) {
                webActivitySearchDto.setCloseFunctions(webActivityCloseFunctionDtos);
            }
        }
    }

    /**
     * Copies matching properties from the row into a new DTO and splits the stored comma string
     * back into a list, so "CN,US" becomes ["CN","US"]; a null or empty string leaves the DTO's
     * country list as copyProperties left it.
     */
    public WebActivitySearchDto transform(WebActivityTable webActivityTable) {
        WebActivitySearchDto webActivitySearchDto = new WebActivitySearchDto();
        BeanUtils.copyProperties(webActivityTable, webActivitySearchDto);
        if (!Strings.isNullOrEmpty(webActivityTable.getCountrys())) {
            webActivitySearchDto.setCountrys(Arrays.asList(webActivityTable.getCountrys().split(",")));
        }

        return webActivitySearchDto;
    }
}
