// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.live;

import java.util.Date;

import lombok.Data;

@Data
public class WebLiveInformationUpdateEntity {

    private Long id;
    private Integer valid;
    private String title;
    private String image;
    private String link;
    private Long instructorId;
    private Date startTime;
    private Date endTime;
}
