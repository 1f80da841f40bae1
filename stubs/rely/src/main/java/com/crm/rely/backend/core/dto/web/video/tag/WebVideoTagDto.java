// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.video.tag;

import lombok.Data;

@Data
public class WebVideoTagDto {

    private Long id;
    private Integer tag;
}
