// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.upload.detail;

import lombok.Data;

@Data
public class WebUploadCidDetailUpdateEntity {

    private Long id;
    private Long cId;
}
