// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.upload;

import lombok.Data;

@Data
public class WebUploadCidDto {

    private Long id;
    private String name;
    private Integer number;
    private Long addUser;
}
