// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.upload;

import lombok.Data;

@Data
public class WebUploadCidUpdateNumberEntity {

    private Long id;
    private Integer number;
}
