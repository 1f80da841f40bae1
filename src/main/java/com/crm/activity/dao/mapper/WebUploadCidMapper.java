package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.upload.WebUploadCidSearchPageEntity;
import com.crm.rely.backend.core.pojo.table.WebUploadCidTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Uploaded CID batches. countList gives the total that pageList pages over, and both read the same
 * search entity.
 */
@Repository
public interface WebUploadCidMapper {

    /**
     * 查询总记录数
     *
     * @param entity entity
     * @return int
     */
    Integer countList(WebUploadCidSearchPageEntity entity);

    /**
     * 分页数据列表
     *
     * @param entity entity
     * @return List
     */
    List<WebUploadCidTable> pageList(WebUploadCidSearchPageEntity entity);
}
