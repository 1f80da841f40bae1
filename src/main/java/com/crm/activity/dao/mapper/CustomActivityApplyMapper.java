package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.activity.CustomActivityApplySearchEntity;
import com.crm.rely.backend.core.pojo.table.CustomActivityApplyTable;
import com.crm.rely.backend.core.pojo.view.CustomActivityApplyExportView;
import com.crm.rely.backend.core.pojo.view.CustomActivityApplyView;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * CRM客户活动报名申请表 Mapper
 */
@Repository
public interface CustomActivityApplyMapper {
    /**
     * 前台列表总记录数
     *
     * @param entity entity
     * @return Integer
     */
    Integer countList(CustomActivityApplySearchEntity entity);


    /**
     * 前台分页数据列表
     *
     * @param entity entity
     * @return List<CustomActivityApplyTable>
     */
    List<CustomActivityApplyTable> pageList(CustomActivityApplySearchEntity entity);

    /**
     * 后台列表总记录数
     *
     * @param entity entity
     * @return Integer
     */
    Integer countManagerList(CustomActivityApplySearchEntity entity);

    /**
     * 后台分页数据列表
     *
     * @param entity entity
     * @return List<CustomActivityApplyView>
     */
    List<CustomActivityApplyView> pageManagerList(CustomActivityApplySearchEntity entity);

    /**
     * 后台单个查询
     *
     * @param id id
     * @return CustomActivityApplyView
     */
    CustomActivityApplyView searchManagerSingle(Long id);

    /**
     * 导出数据列表
     *
     * @param entity entity
     * @return List
     */
    List<CustomActivityApplyExportView> exportList(CustomActivityApplySearchEntity entity);

}
