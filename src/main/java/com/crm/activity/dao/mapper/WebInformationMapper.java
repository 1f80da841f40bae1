package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.information.WebInformationSearchListEntity;
import com.crm.rely.backend.core.pojo.table.WebInformationTable;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 官网信息资讯栏目
 *
 */
@Repository
public interface WebInformationMapper {
    /**
     * 前台列表总记录数
     *
     * @param entity entity
     * @return int
     */
    Integer countList(WebInformationSearchListEntity entity);

    /**
     * 面板数据
     *
     * @param entity entity
     * @return List
     */
    List<WebInformationTable> pageList(WebInformationSearchListEntity entity);

}
