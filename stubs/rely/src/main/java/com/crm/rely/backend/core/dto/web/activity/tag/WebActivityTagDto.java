// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.tag;

import lombok.Data;

@Data
public class WebActivityTagDto {

    private Long id;
    private Integer tag;
}
