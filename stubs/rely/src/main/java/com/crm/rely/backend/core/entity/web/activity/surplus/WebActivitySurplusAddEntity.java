// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.surplus;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebActivitySurplusAddEntity {

    private List<CustomActivitySurplusRuleEntity> rulelist;
    private List<String> state;
    private String agentIbNo;
    private String country;
    private String excludeIbNo;
    private Date startDate;
    private Date endDate;
}
