package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.custom.info.CustomSearchGetCidEntity;
import com.crm.rely.backend.core.pojo.view.CustomInfoGetCidView;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * 顾客基础表
 * 
 *
 */
@Repository
public interface CustomInfoMapper {

    /**
     * 获取用户CID列表
     *
     * @param entity entity
     * @return List
     */
    List<CustomInfoGetCidView> listCustomCid(CustomSearchGetCidEntity entity);

    /**
     * 通过CID查询一条CID数据
     *
     * @param cId cId
     * @return CustomInfoGetCidView
     */
    CustomInfoGetCidView getFirstByCustomCid(@Param("cId") Long cId);
}
