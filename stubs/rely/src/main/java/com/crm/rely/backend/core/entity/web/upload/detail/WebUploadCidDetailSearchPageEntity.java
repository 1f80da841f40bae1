// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.upload.detail;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WebUploadCidDetailSearchPageEntity extends PageSearchEntity {

    private Long addUser;
    private Long uploadCidId;
}
