// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.upload;

import com.crm.rely.backend.core.entity.web.upload.detail.WebUploadCidDetailAddEntity;

import java.util.List;

import lombok.Data;

@Data
public class WebUploadCidAddEntity {

    private List<WebUploadCidDetailAddEntity> detailAddEntities;
    private String name;
    private Long addUser;
}
