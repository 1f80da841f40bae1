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

    /**
     * How many of the IBs with these numbers stand above the customer in its agent line.
     */
    Integer getIbByIbNo(@Param("ibNos") List<String> ibNos, @Param("customId") Long customId);

    /**
     * How many give, deposit-give, two-percent and no-worries rows of the customer, or of its
     * login when one is given, lie outside the activity whose table is named by code; only the
     * running ones (activity status 1) when active is set.
     */
    Integer countActivityByNotCode(@Param("customId") Long customId, @Param("login") Long login, @Param("code") String code,
            @Param("active") boolean active);

    /**
     * How many tags of the activity code the customer holds.
     */
    Integer countActivityTag(@Param("code") String code, @Param("customId") Long customId);
}
