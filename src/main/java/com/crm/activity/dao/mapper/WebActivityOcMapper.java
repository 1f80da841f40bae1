/*
 * Reads oc activity views for paged listing and runs int-returning statements, one keyed by a
 * serial and three with no arguments.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcSearchEntity;
import com.crm.rely.backend.core.pojo.view.WebActivityOcView;

import java.util.List;

import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityOcMapper  {

    Integer countList(WebActivityOcSearchEntity searchEntity);

    List<WebActivityOcView> pageList(WebActivityOcSearchEntity searchEntity);

    int uploadToInsert(String serial);

    /**
     * 注册才有效
     */
    int updateRegisterValid();

    /**
     * 入金才有效
     */
    int updatePayValid();

    /**
     * 退款的直接不要
     */
    int updateRecovery();
}
