// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.monthly;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebActivityMonthlyAddEntity {

    private List<CustomActivityMonthlyRuleEntity> rulelist;
    private List<String> state;
    private String agentIbNo;
    private String country;
    private String excludeIbNo;
    private Date startDate;
    private Date endDate;
}
