/*
 * Stores notices for customers, pages through them and marks them read. Adding a single notice can
 * load its body from a template stored by code, or from a file when no stored template has that
 * code, then fills placeholders such as the name and the current time into it. Every added notice
 * is stored as unread, with read set to 0. Listings remove the body from each row, while a single
 * read returns it only when the record belongs to the given customId.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebNoticeRecordMapper;
import com.crm.activity.dao.repository.SysEmailTemplateRepository;
import com.crm.activity.dao.repository.WebNoticeRecordRepository;
import com.crm.activity.service.WebNoticeRecordService;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.notice.record.WebNoticeRecordDto;
import com.crm.rely.backend.core.entity.base.SingleLongEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordAddEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordReadEntity;
import com.crm.rely.backend.core.entity.web.notice.record.WebNoticeRecordSearchPageEntity;
import com.crm.rely.backend.core.pojo.table.SysEmailTemplateTable;
import com.crm.rely.backend.core.pojo.table.WebNoticeRecordTable;
import com.crm.rely.backend.exception.ServiceException;
import com.crm.rely.backend.util.DateUtil;
import com.crm.rely.backend.util.FileProcessUtil;
import com.crm.rely.backend.util.TemplateUtil;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WebNoticeRecordServiceImpl implements WebNoticeRecordService {
    private static final Logger log = LoggerFactory.getLogger(WebNoticeRecordServiceImpl.class);

    @Autowired
    private WebNoticeRecordRepository webNoticeRecordRepository;

    @Autowired
    private WebNoticeRecordMapper webNoticeRecordMapper;

    @Autowired
    private SysEmailTemplateRepository sysEmailTemplateRepository;

    /**
     * Each row is filled with the placeholder step only and no entity, so no template is looked up
     * and only the content copied from the entity has its placeholders replaced. All rows are
     * saved in one batch.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void add(List<WebNoticeRecordAddEntity> entities) throws ServiceException, InterruptedException {
        if (entities != null && entities.size() > 0) {
            List<WebNoticeRecordTable> tables = new ArrayList<>(entities.size());
            for (WebNoticeRecordAddEntity emailRecordAddEntity : entities) {
                WebNoticeRecordTable marketEmailRecordTable = new WebNoticeRecordTable();
                BeanUtils.copyProperties(emailRecordAddEntity, marketEmailRecordTable);
                setContent(marketEmailRecordTable);
                tables.add(marketEmailRecordTable);
            }
            webNoticeRecordRepository.save(tables);
        }
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void add(WebNoticeRecordAddEntity entity) throws ServiceException {
        // A null entity is ignored rather than raising an error.
        if (entity == null) {
            return;
        }
        WebNoticeRecordTable table = new WebNoticeRecordTable();
        BeanUtils.copyProperties(entity, table);
        setContent(table, entity);
        webNoticeRecordRepository.save(table);
    }

    /**
     * Applies the placeholder-only fill to every row in the list.
     */
    private void setContent(List<WebNoticeRecordTable> tables) throws ServiceException {
        for (WebNoticeRecordTable table : tables) {
            setContent(table);
        }
    }

    private void setContent(WebNoticeRecordTable marketEmailRecordTable) throws ServiceException {
        setContent(marketEmailRecordTable, null);
    }

    /**
     * Resolves the body and fills placeholders in place on the given row. With an entity carrying
     * a templateName, the content comes from the stored template with that code, whose subject is
     * also copied, or else from the file read by that name. Values in the entity's map are then
     * merged over the default V_NAME_V and V_DATE_TIME_V entries. The row is marked unread, and
     * the content is rewritten by TemplateUtil.replace only when it is non-empty.
     */
    private void setContent(WebNoticeRecordTable marketEmailRecordTable, WebNoticeRecordAddEntity entity) throws ServiceException {
        if (marketEmailRecordTable == null) {
            throw ServiceException.exception("system_error");
        }
        Map<String, String> map = new HashMap<>(2);
        map.put("V_NAME_V", marketEmailRecordTable.getName());
        map.put("V_DATE_TIME_V", DateUtil.formatTime());
        if (entity != null) {
            if (!Strings.isNullOrEmpty(entity.getTemplateName()) && !Strings.isNullOrEmpty(entity.getTemplateName())) {
                String content;
                SysEmailTemplateTable sysEmailTemplateTable = sysEmailTemplateRepository.getByCode(entity.getTemplateName());
                if (sysEmailTemplateTable == null) {
                    // No stored template has this code, so the name is handed to FileProcessUtil
                    // to read the content, and the subject is left as copied from the entity.
                    content = FileProcessUtil.getFileContent(entity.getTemplateName());
                } else {
                    content = sysEmailTemplateTable.getContent();
                    marketEmailRecordTable.setSubject(sysEmailTemplateTable.getSubject());
                }
                marketEmailRecordTable.setContent(content);
            }
            if (entity.getMap() != null && entity.getMap().size() > 0) {
                // putAll runs after the defaults, so an entity map holding V_NAME_V or
                // V_DATE_TIME_V replaces the name or time filled in above.
                map.putAll(entity.getMap());
            }
        }
        // Every notice passing through here is stored as unread, whatever read value was copied
        // from the entity.
        marketEmailRecordTable.setRead(0);
        if (!Strings.isNullOrEmpty(marketEmailRecordTable.getContent())) {
            marketEmailRecordTable.setContent(TemplateUtil.replace(marketEmailRecordTable.getContent(), map));
        }
    }

    @Override
    public ResultWithPagerDto<WebNoticeRecordDto> searchPageList(WebNoticeRecordSearchPageEntity entity) throws Exception {
        Integer count = webNoticeRecordMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        if (count != null && count > 0) {
            // getWebNoticeRecordDto returns null when the page holds no rows, and that case
            // returns the pager alone.
            List<WebNoticeRecordDto> sysEmailTemplateSearchDtos = getWebNoticeRecordDto(entity);
            // A positive count with an empty page returns the empty page.
            if (sysEmailTemplateSearchDtos == null) {
                return ResultWithPagerDto.success(pageDto);
            }
            return ResultWithPagerDto.success(pageDto, sysEmailTemplateSearchDtos);
        } else {
            return ResultWithPagerDto.success(pageDto);
        }
    }

    @Override
    public WebNoticeRecordDto searchSingle(SingleLongEntity entity, Long customId) throws Exception {
        WebNoticeRecordTable marketEmailRecordTable = webNoticeRecordRepository.getFirstById(entity.getId());
        // A record that exists but belongs to another customId raises the same info_not_found as a
        // missing record.
        if (marketEmailRecordTable == null || !marketEmailRecordTable.getCustomId().equals(customId)) {
            throw ServiceException.exception("info_not_found");
        }
        return transform(marketEmailRecordTable);
    }

    @Override
    public Integer countRead(WebNoticeRecordSearchPageEntity entity) throws Exception {
        // This is the same count query that searchPageList uses for paging, so the result depends
        // only on the filters that entity carries.
        Integer count = webNoticeRecordMapper.countList(entity);
        return count;
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void read(WebNoticeRecordReadEntity entity) throws Exception {
        List<WebNoticeRecordTable> webNoticeRecordTables;
        // A null id list marks every unread notice of the customer; any other list, even an empty
        // one, limits the query to those ids.
        if (entity.getIds() == null) {
            webNoticeRecordTables = webNoticeRecordRepository.findAllByCustomIdAndRead(entity.getCustomId(), 0);
        } else {
            webNoticeRecordTables = webNoticeRecordRepository.findAllByIdInAndCustomIdAndRead(entity.getIds(), entity.getCustomId(), 0);
        }
        if (webNoticeRecordTables != null && webNoticeRecordTables.size() > 0) {
            List<WebNoticeRecordTable> webNoticeRecordTableSaves = new ArrayList<>(webNoticeRecordTables.size());
            for (WebNoticeRecordTable webNoticeRecordTable : webNoticeRecordTables) {
                // The queries already select read equal to 0, and this check skips any row whose
                // read value is set and non-zero.
                if (webNoticeRecordTable.getRead() != null && !webNoticeRecordTable.getRead().equals(0)) {
                    continue;
                }
                // Copying the same-named properties of the read entity is the only change made to
                // each row, so the new read state has to come from entity.
                BeanUtils.copyProperties(entity, webNoticeRecordTable);
                webNoticeRecordTableSaves.add(webNoticeRecordTable);
            }
            if (webNoticeRecordTableSaves != null && webNoticeRecordTableSaves.size() > 0) {
                webNoticeRecordRepository.save(webNoticeRecordTableSaves);
            }
        }
    }

    /**
     * Fetches one page of records and converts each with transform, then clears the content so
     * listings do not carry notice bodies; an empty or null page gives null.
     */
    private List<WebNoticeRecordDto> getWebNoticeRecordDto(WebNoticeRecordSearchPageEntity entity) throws ServiceException {
        List<WebNoticeRecordTable> marketEmailRecordTables = webNoticeRecordMapper.pageList(entity);
        if (marketEmailRecordTables != null && marketEmailRecordTables.size() > 0) {
            List<WebNoticeRecordDto> sysEmailTemplateSearchDtos = new ArrayList<>(marketEmailRecordTables.size());
            for (WebNoticeRecordTable emailRecordTable : marketEmailRecordTables) {
                WebNoticeRecordDto marketEmailRecordListDto = transform(emailRecordTable);
                marketEmailRecordListDto.setContent(null);
                sysEmailTemplateSearchDtos.add(marketEmailRecordListDto);
            }
            return sysEmailTemplateSearchDtos;
        } else {
            return null;
        }
    }

    /**
     * Copies the same-named properties into a new DTO, content included; only the page listing
     * clears content afterwards.
     */
    private WebNoticeRecordDto transform(WebNoticeRecordTable marketEmailRecordTable) {
        WebNoticeRecordDto marketEmailRecordListDto = new WebNoticeRecordDto();
        BeanUtils.copyProperties(marketEmailRecordTable, marketEmailRecordListDto);
        return marketEmailRecordListDto;
    }

}
