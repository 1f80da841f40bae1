package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.activity.WebActivitySearchEntity;
import com.crm.rely.backend.core.entity.web.activity.WebActivitySearchListEntity;
import com.crm.rely.backend.core.pojo.table.WebActivityTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 官网活动管理表 Mapper
 */
@Repository
public interface WebActivityMapper {
    /**
     * 前台列表总记录数
     *
     * @param entity t
     * @return int
     */
    Integer countList(WebActivitySearchEntity entity);

    /**
     * 数据列表
     *
     * @param entity entity
     * @return List<WebActivityTable>
     */
    List<WebActivityTable> pageList(WebActivitySearchEntity entity);

    /**
     * 后台列表总记录数
     *
     * @param entity entity
     * @return int
     */
    Integer countMangerList(WebActivitySearchListEntity entity);

    /**
     * 后台面板数据
     *
     * @param entity entity
     * @return List<WebActivityTable>
     */
    List<WebActivityTable> pageMangerList(WebActivitySearchListEntity entity);

    /**
     * 通过语言标识获取数据
     *
     * @param lang lang
     * @return List<WebActivityTable>
     * @throws Exception Exception
     */
    List<WebActivityTable> getByLang(String lang) throws Exception;
}
