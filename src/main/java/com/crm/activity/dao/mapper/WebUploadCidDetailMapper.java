/*
 * Reads upload CID detail data. countList and pageList take the same page entity, giving the total
 * and the rows of one page. searchList takes a separate email search entity and returns email
 * views rather than table rows.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailSearchGetEmailEntity;
import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailSearchPageEntity;
import com.crm.rely.backend.core.pojo.table.WebUploadCidDetailTable;
import com.crm.rely.backend.core.pojo.view.WebUploadCidDetailGetEmailView;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface WebUploadCidDetailMapper {
    /**
     * 查询总记录数
     *
     * @param entity entity
     * @return int
     */
    Integer countList(WebUploadCidDetailSearchPageEntity entity);

    /**
     * 获取分页数据列表
     *
     * @param entity T
     * @return List
     */
    List<WebUploadCidDetailTable> pageList(WebUploadCidDetailSearchPageEntity entity);

    /**
     * 获取邮件发送数据
     *
     * @param entity entity
     * @return List
     */
    List<WebUploadCidDetailGetEmailView> searchList(WebUploadCidDetailSearchGetEmailEntity entity);

}
