// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.live;

import lombok.Data;

@Data
public class WebLiveInstructorUpdateEntity {

    private Long id;
    private String name;
    private String image;
    private String introduction;
}
