/*
 * Serves video records together with their tags, which live in a separate table managed by the tag
 * service. A single lookup fetches the row and its tags separately. The paged search fetches one
 * page of rows, loads all their tags in one query, and distributes them to each DTO in setTags.
 * Add and update save the video row first so its id is available, then pass the submitted tag list
 * to the tag service to be reconciled, and delete removes rows and then tags by the requested ids.
 * Uploads reuse the inherited saveFile under a video sub-path.
 */
package com.crm.activity.service.impl;

import com.crm.activity.dao.mapper.WebVideoMapper;
import com.crm.activity.dao.repository.WebVideoRepository;
import com.crm.activity.service.WebVideoService;
import com.crm.activity.service.WebVideoTagService;
import com.crm.activity.service.impl.base.BaseUploadServiceImpl;
import com.crm.rely.backend.core.dto.base.BaseResultDto;
import com.crm.rely.backend.core.dto.base.PageDto;
import com.crm.rely.backend.core.dto.base.ResultWithPagerDto;
import com.crm.rely.backend.core.dto.web.video.WebVideoSearchDto;
import com.crm.rely.backend.core.dto.web.video.tag.WebVideoTagDto;
import com.crm.rely.backend.core.entity.web.video.WebVideoAddEntity;
import com.crm.rely.backend.core.entity.web.video.WebVideoDeleteEntity;
import com.crm.rely.backend.core.entity.web.video.WebVideoSearchListEntity;
import com.crm.rely.backend.core.entity.web.video.WebVideoUpdateEntity;
import com.crm.rely.backend.core.pojo.table.WebVideoTable;
import com.crm.rely.backend.core.pojo.table.WebVideoTagTable;
import com.crm.rely.backend.exception.ServiceException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.multipart.MultipartFile;

@Service
public class WebVideoServiceImpl extends BaseUploadServiceImpl implements WebVideoService {

    @Autowired
    private WebVideoRepository webVideoRepository;

    @Autowired
    private WebVideoTagService webVideoTagService;

    @Autowired
    private WebVideoMapper webVideoMapper;


    @Override
    public WebVideoTable getById(Long id) throws ServiceException {
        // Unknown ids fail here with "activity_not_exist_error", so callers receive a non-null
        // row.
        WebVideoTable table = webVideoRepository.getFirstById(id);
        if (table == null) {
            throw new ServiceException("activity_not_exist_error");
        }
        return table;
    }

    @Override
    public BaseResultDto<WebVideoSearchDto> searchSingle(Long id) throws ServiceException {
        //获取主体
        WebVideoTable WebVideoTable = getById(id);
        if (WebVideoTable == null) {
            throw new ServiceException("system_error");
        }
        WebVideoSearchDto WebVideoSearchDto = new WebVideoSearchDto();
        BeanUtils.copyProperties(WebVideoTable, WebVideoSearchDto);
        //获取tag
        List<WebVideoTagDto> tags = webVideoTagService.getByVideoId(id);
        // The tag service returns null when the video has no tags, so the returned DTO may carry
        // null tags.
        WebVideoSearchDto.setTags(tags);
        return BaseResultDto.success(WebVideoSearchDto);
    }

    @Override
    public ResultWithPagerDto<WebVideoSearchDto> pageSearchList(WebVideoSearchListEntity entity) throws ServiceException {
        // Counting first lets an empty result return the pager without running the page query.
        Integer count = webVideoMapper.countList(entity);
        PageDto pageDto = PageDto.format(entity, count);
        //没查询到结果 
        if (count == null || count <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        //查询到结果 
        List<WebVideoTable> webVideoTables = webVideoMapper.pageList(entity);
        // A positive count with no page rows returns the empty page.
        if (webVideoTables == null || webVideoTables.size() <= 0) {
            return ResultWithPagerDto.success(pageDto);
        }
        //类型转换 
        List<WebVideoSearchDto> WebVideoSearchDtos = new ArrayList<WebVideoSearchDto>(webVideoTables.size());
        // Ids are gathered alongside the DTOs so that every tag for this page can be loaded with
        // one query in setTags.
        List<Long> ids = new ArrayList<Long>(webVideoTables.size());
        for (WebVideoTable VideoTable : webVideoTables) {
            WebVideoSearchDto WebVideoSearchDto = new WebVideoSearchDto();
            BeanUtils.copyProperties(VideoTable, WebVideoSearchDto);
            WebVideoSearchDtos.add(WebVideoSearchDto);
            //设置ids
            ids.add(VideoTable.getId());
        }
        //获取tags,并设置tags 
        setTags(WebVideoSearchDtos, ids);
        return ResultWithPagerDto.success(pageDto, WebVideoSearchDtos);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void add(WebVideoAddEntity entity) throws ServiceException {
        // 新增视频
        WebVideoTable WebVideoTable = new WebVideoTable();
        // The video row is saved before the tags so its generated id can be handed to the tag
        // service. Both writes share a transaction that rolls back on any exception.
        BeanUtils.copyProperties(entity, WebVideoTable);
        webVideoRepository.save(WebVideoTable);
        this.webVideoTagService.save(entity.getTags(), WebVideoTable.getId());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void update(WebVideoUpdateEntity entity) throws ServiceException {
        // 修改视频
        WebVideoTable WebVideoTable = webVideoRepository.findFirstById(entity.getId());
        // Update loads through findFirstById and fails with "info_not_found" for unknown ids.
        if (WebVideoTable == null) {
            throw ServiceException.exception("info_not_found");
        }
        // Spring's copyProperties copies every matching property onto the loaded row, null values
        // included. The tag list is then reconciled against stored tags, so a null or empty list
        // removes all tags of this video.
        BeanUtils.copyProperties(entity, WebVideoTable);
        webVideoRepository.save(WebVideoTable);
        this.webVideoTagService.save(entity.getTags(), WebVideoTable.getId());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void delete(WebVideoDeleteEntity entity) throws ServiceException {
        // A null result fails with "info_not_found". Tag removal afterwards uses the requested
        // ids, not the ids of rows actually found.
        List<WebVideoTable> WebVideoRepositoryAllByIdIn = webVideoRepository.findAllByIdIn(entity.getIds());


        if (WebVideoRepositoryAllByIdIn == null) {
            throw ServiceException.exception("info_not_found");
        }
        // 删除视频
        webVideoRepository.delete(WebVideoRepositoryAllByIdIn);

        this.webVideoTagService.delete(entity.getIds());
    }

    /**
     * Files are stored under the "/web/video" sub-path by the inherited saveFile, and the path it
     * returns is passed straight back.
     */
    @Override
    public String uploadFile(MultipartFile file) throws Exception {
        //存储子路径 
        String middlePath = "/web/video";
        //保存文件 
        String path = super.saveFile(middlePath, file);
        return path;
    }

    /**
     * Builds each DTO's tag list from one shared list of tag rows by matching on video id. Returns
     * early, leaving tags unset, when there are no DTOs, no ids or no tags.
     */
    private void setTags(List<WebVideoSearchDto> WebVideoSearchDtos, List<Long> VideoIds) throws ServiceException {
        if (WebVideoSearchDtos == null || WebVideoSearchDtos.size() <= 0
                || VideoIds == null || VideoIds.size() <= 0) {
            return;
        }
        // This is the list the tag service returned, and matched rows are removed from it below,
        // so it is changed in place.
        List<WebVideoTagTable> WebVideoTagServiceByVideoIdIn = webVideoTagService.getByVideoIdIn(VideoIds);
        if (WebVideoTagServiceByVideoIdIn == null || WebVideoTagServiceByVideoIdIn.size() <= 0) {
            return;
        }
        //循环 
        for (WebVideoSearchDto WebVideoSearchDto : WebVideoSearchDtos) {
            // Matched tags are removed from the shared list, so later DTOs scan fewer rows; size
            // is reread for each DTO for that reason.
            int size = WebVideoTagServiceByVideoIdIn.size();
            List<WebVideoTagDto> tags = new ArrayList<WebVideoTagDto>();
            for (int i = 0; i < size; i++) {
                //tagtable 
                WebVideoTagTable WebVideoTagTable = WebVideoTagServiceByVideoIdIn.get(i);
                //找到匹配的 
                if (WebVideoSearchDto.getId() != null && WebVideoSearchDto.getId().equals(WebVideoTagTable.getVideoId())) {
                    WebVideoTagDto WebVideoTagDto = new WebVideoTagDto();
                    WebVideoTagDto.setId(WebVideoTagTable.getId());
                    WebVideoTagDto.setTag(WebVideoTagTable.getTag());
                    //添加dto 
                    tags.add(WebVideoTagDto);
                    //减小size 
                    size--;
                    //从集合中删除已经关联的 
                    WebVideoTagServiceByVideoIdIn.remove(WebVideoTagTable);
                    // Stepping i back along with size keeps the index on the element that slid
                    // into the removed slot. With tags A(video 1), B(video 2), C(video 1) and a
                    // DTO for video 1: A at 0 matches and is removed, size becomes 2 and i returns
                    // to 0, where B is skipped; C at 1 matches and is removed, size becomes 1 and
                    // the loop ends. The result is A and C, and only B is left for the next DTO.
                    i--;
                }
            }

            // setTags is not called for a DTO with no matching tag.
            if (tags != null && tags.size() > 0) {
                WebVideoSearchDto.setTags(tags);
            }
        }
    }
}
