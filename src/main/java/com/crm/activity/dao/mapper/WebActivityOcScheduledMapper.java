package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcScheduledSearchEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityOcScheduledTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * @Description 累计出金定时活动配置
 */
@Repository
public interface WebActivityOcScheduledMapper {

    /**
     * @param entity 查询条件
     * @return 集合总数
     */
    Integer countList(WebActivityOcScheduledSearchEntity entity);

    /**
     * @param entity 查询条件
     * @return 集合
     */
    List<WebActivityOcScheduledTable> pageList(WebActivityOcScheduledSearchEntity entity);
}
