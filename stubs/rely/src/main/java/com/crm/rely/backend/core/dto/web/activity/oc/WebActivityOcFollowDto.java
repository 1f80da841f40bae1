// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.oc;

import java.util.Date;

import lombok.Data;

@Data
public class WebActivityOcFollowDto {

    private Long id;
    private Long activityOcId;
    private String content;
    private Date submissionDate;
}
