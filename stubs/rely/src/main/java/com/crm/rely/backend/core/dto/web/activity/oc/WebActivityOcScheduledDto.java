// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.oc;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebActivityOcScheduledDto {

    private List<WebActivityOcScheduledRuleDto> rules;
    private Date lastTime;
    private Long id;
    private Integer weekday;
}
