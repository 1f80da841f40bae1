/*
 * Pages through user information records with their tags, and records when a user reads an
 * information item. searchList counts matches through the mapper, builds paging from that count
 * and loads one page of view rows. It copies each row into a DTO, then attaches tags from a single
 * batch lookup over the page's ids. searchSingle stores a read row for the user and item when none
 * exists yet, then returns the item from WebInformationService. allRead inserts one read row for
 * each information id the mapper returns for the given criteria.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.UserInformationMapper;
import com.crm.activity.dao.repository.UserInformationRepository;
import com.crm.activity.service.UserInformationService;
import com.crm.activity.service.WebInformationService;
import com.crm.activity.service.WebInformationTagService;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.user.information.UserInformationSearchPageDto;
import com.crm.rely.backend.core.dto.web.information.WebInformationSearchDto;
import com.crm.rely.backend.core.dto.web.information.tag.WebInformationTagDto;
import com.crm.rely.backend.core.entity.user.information.UserInformationAllReadEntity;
import com.crm.rely.backend.core.entity.user.information.UserInformationReadEntity;
import com.crm.rely.backend.core.entity.user.information.UserInformationSearchPageEntity;
import com.crm.rely.backend.core.pojo.table.UserInformationTable;
import com.crm.rely.backend.core.pojo.table.WebInformationTagTable;
import com.crm.rely.backend.core.pojo.view.UserInformationView;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>Title: UserInformationServiceImpl</p>
 */

@Service
public class UserInformationServiceImpl implements UserInformationService {
    @Autowired
    private UserInformationRepository userInformationRepository;
    @Autowired
    private UserInformationMapper userInformationMapper;
    @Autowired
    private WebInformationTagService webInformationTagService;
    @Autowired
    private WebInformationService webInformationService;

    /**
     * The count is taken first so the page info can be built even when no rows exist. A null or
     * zero count returns that page info with no data and skips the page query.
     */
    @Override
    public ResultWithPagerDto<UserInformationSearchPageDto> searchList(UserInformationSearchPageEntity entity) throws ServiceException {
        Integer count = userInformationMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            List<UserInformationView> userInformationViews = userInformationMapper.pageList(entity);
            // A positive count with no rows on the requested page returns the empty page.
            if (userInformationViews == null || userInformationViews.size() <= 0) {
                return ResultWithPagerDto.success(pageDto);
            }
            List<UserInformationSearchPageDto> userInformationSearchPageDtos = new ArrayList<>(userInformationViews.size());
            // Ids are collected in page order, one per DTO, for the batch tag lookup.
            List<Long> informationIds = new ArrayList<>(count);
            for (UserInformationView userInformationView : userInformationViews) {
                UserInformationSearchPageDto sysEmailTemplateSearchDto = this.transform(userInformationView);
                userInformationSearchPageDtos.add(sysEmailTemplateSearchDto);
                informationIds.add(sysEmailTemplateSearchDto.getId());
            }

            // One tag query covers the whole page rather than one query per row, and the DTOs are
            // filled in place.
            this.setTags(userInformationSearchPageDtos, informationIds);

            return ResultWithPagerDto.success(pageDto, userInformationSearchPageDtos);
        }
        return ResultWithPagerDto.success(pageDto);
    }

    @Override
    public BaseResultDto<WebInformationSearchDto> searchSingle(UserInformationReadEntity entity) throws ServiceException {
        // A read row is inserted only the first time this user and item pair is seen. Later calls
        // find it and skip the insert, and the item is returned either way.
        if (!userInformationRepository.existsByUserIdAndWebInformationId(entity.getUserId(), entity.getWebInformationId())) {
            UserInformationTable userInformationTable = new UserInformationTable();
            // Properties are copied by matching name and type, so the new row takes the user id
            // and information id from the entity.
            BeanUtils.copyProperties(entity, userInformationTable);
            userInformationRepository.save(userInformationTable);
        }
        return webInformationService.searchSingle(entity.getWebInformationId());
    }

    @Override
    public void allRead(UserInformationAllReadEntity entity) throws ServiceException {
        // Only a non-empty id list leads to a write.
        List<Long> webInformationIds = userInformationMapper.getNotReadAndLangWebInformationIds(entity);
        if (webInformationIds != null && webInformationIds.size() > 0) {
            List<UserInformationTable> userInformationTables = new ArrayList<>(webInformationIds.size());
            webInformationIds.forEach(value -> {
                UserInformationTable userInformationTable = new UserInformationTable();
                // Shared fields are copied first and the item id is set after, so the copy cannot
                // overwrite it.
                BeanUtils.copyProperties(entity, userInformationTable);
                userInformationTable.setWebInformationId(value);
                userInformationTables.add(userInformationTable);
            });
            userInformationRepository.save(userInformationTables);
        }
    }

    /**
     * View fields are copied by name. Tags are not set here; setTags fills them later.
     */
    private UserInformationSearchPageDto transform(UserInformationView userInformationView) {
        UserInformationSearchPageDto userInformationSearchPageDto = new UserInformationSearchPageDto();
        BeanUtils.copyProperties(userInformationView, userInformationSearchPageDto);
        return userInformationSearchPageDto;
    }

    /**
     * Matches the page's tags to DTOs by information id, turning each match into a
     * WebInformationTagDto with id and tag. Each match is removed from the list the tag service
     * returned. Example: tags for ids [5, 7, 5] and DTOs 5 then 7. DTO 5 takes index 0, then index
     * 1 after the list shifts to [7, 5], which leaves [7] for DTO 7.
     */
    private void setTags(List<UserInformationSearchPageDto> userInformationSearchPageDtos, List<Long> informationIds) throws ServiceException {
        if (userInformationSearchPageDtos != null && userInformationSearchPageDtos.size() > 0
                && informationIds != null && informationIds.size() > 0) {
            List<WebInformationTagTable> webInformationTagServiceByInformationIdIn = webInformationTagService.getByInformationIdIn(informationIds);
            if (webInformationTagServiceByInformationIdIn != null && webInformationTagServiceByInformationIdIn.size() > 0) {
                for (UserInformationSearchPageDto userInformationSearchPageDto : userInformationSearchPageDtos) {
                    // The size is read again for each DTO because earlier DTOs shrank the list.
                    int size = webInformationTagServiceByInformationIdIn.size();
                    List<WebInformationTagDto> tags = new ArrayList<>();
                    // matched tags are removed from the list so later items scan fewer entries
                    for (int i = 0; i < size; ) {
                        WebInformationTagTable webInformationTagTable = webInformationTagServiceByInformationIdIn.get(i);
                        // A DTO with a null id never matches any tag.
                        if (userInformationSearchPageDto.getId() != null && userInformationSearchPageDto.getId().equals(webInformationTagTable.getInformationId())) {
                            WebInformationTagDto webInformationTagDto = new WebInformationTagDto();
                            webInformationTagDto.setId(webInformationTagTable.getId());
                            webInformationTagDto.setTag(webInformationTagTable.getTag());
                            tags.add(webInformationTagDto);
                            // On a match, i stays put because the removal shifts the next tag into
                            // slot i. Size is lowered to follow the shorter list.
                            size--;
                            webInformationTagServiceByInformationIdIn.remove(webInformationTagTable);
                        } else {
                            i++;
                        }
                    }
                    if (tags != null && tags.size() > 0) {
                        userInformationSearchPageDto.setTags(tags);
                    }
                }
            }
        }
    }
}
