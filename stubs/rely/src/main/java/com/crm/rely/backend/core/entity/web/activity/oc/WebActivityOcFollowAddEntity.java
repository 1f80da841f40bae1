// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.oc;

import lombok.Data;

@Data
public class WebActivityOcFollowAddEntity {

    private Long activityOcId;
    private String content;
}
