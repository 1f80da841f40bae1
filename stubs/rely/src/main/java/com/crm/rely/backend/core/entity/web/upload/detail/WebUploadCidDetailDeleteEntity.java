// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.upload.detail;

import java.util.List;

import lombok.Data;

@Data
public class WebUploadCidDetailDeleteEntity {

    private List<Long> ids;
    private Long uploadCidId;
}
