// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.oc;

import com.crm.rely.backend.core.dto.web.activity.oc.WebActivityOcScheduledRuleDto;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityOcScheduledAddEntity {

    private List<WebActivityOcScheduledRuleDto> rules;
    private Integer weekday;
}
