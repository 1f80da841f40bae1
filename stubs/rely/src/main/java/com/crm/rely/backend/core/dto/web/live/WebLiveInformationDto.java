// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.live;

import java.util.Date;

import lombok.Data;

@Data
public class WebLiveInformationDto {

    private Long id;
    private String title;
    private String image;
    private String link;
    private Long instructorId;
    private String instructorName;
    private Date startTime;
    private Date endTime;
    private Integer valid;
}
