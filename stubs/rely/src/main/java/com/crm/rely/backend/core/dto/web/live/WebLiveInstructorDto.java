// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.live;

import lombok.Data;

@Data
public class WebLiveInstructorDto {

    private Long id;
    private String name;
    private String image;
    private String introduction;
}
