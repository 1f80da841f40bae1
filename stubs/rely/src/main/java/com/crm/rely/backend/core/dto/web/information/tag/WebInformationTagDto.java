// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.information.tag;

import lombok.Data;

@Data
public class WebInformationTagDto {

    private Long id;
    private Integer tag;
}
