// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.dollar;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebActivityDollarUpdateEntity {

    private Long id;
    private List<WebActivityDollarRuleEntity> rulelist;
    private List<String> state;
    private String agentIbNo;
    private String country;
    private String excludeIbNo;
    private Date startDate;
    private Date endDate;
    private Date displayDate;
    private Integer giveNum;
}
