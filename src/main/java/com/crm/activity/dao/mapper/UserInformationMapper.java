package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.user.information.UserInformationAllReadEntity;
import com.crm.rely.backend.core.entity.user.information.UserInformationSearchPageEntity;
import com.crm.rely.backend.core.pojo.view.UserInformationView;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 用户消息
 *
 */
@Repository
public interface UserInformationMapper {
    /**
     * 后台列表总记录数
     * @param entity entity
     * @return int
     */
    Integer countList(UserInformationSearchPageEntity entity);

    /**
     * 后台分页数据列表
     * @param entity entity
     * @return List
     */
    List<UserInformationView> pageList(UserInformationSearchPageEntity entity);

    /**
     * 获取未读的信息ID列表
     * @param entity entity
     * @return Long List
     */
    List<Long> getNotReadAndLangWebInformationIds(UserInformationAllReadEntity entity);

}
