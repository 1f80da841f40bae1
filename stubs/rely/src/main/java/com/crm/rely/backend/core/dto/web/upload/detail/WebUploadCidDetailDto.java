// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.upload.detail;

import lombok.Data;

@Data
public class WebUploadCidDetailDto {

    private Long id;
    private Long cId;
    private Long uploadCidId;
    private String uploadCidName;
}
