/*
 * Inserts oc add entities under a serial, either as a batch list or one entity per call.
 */
package com.crm.activity.dao.mapper;

import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcAddEntity;

import java.util.List;

import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface WebActivityOcUploadMapper {

    int inserts(@Param(value = "serial") String serial, @Param(value = "entities") List<WebActivityOcAddEntity> entities);

    int insert(@Param(value = "serial") String serial, @Param(value = "entity") WebActivityOcAddEntity searchEntity);
}
