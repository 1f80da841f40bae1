// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.dollar;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebActivityDollarListDto {

    private List<WebActivityDollarRuleDto> rulelist;
    private List<String> state;
    private String agentIbNo;
    private String country;
    private Date displayDate;
    private String excludeIbNo;
    private Integer giveNum;
    private Long id;
    private Date startDate;
    private Date endDate;
}
