// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.monthly;

import com.crm.rely.backend.core.dto.custom.activity.monthly.CustomActivityMonthlyRuleDto;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebActivityMonthlyListDto {

    private List<CustomActivityMonthlyRuleDto> rulelist;
    private List<String> state;
    private String agentIbNo;
    private String country;
    private String excludeIbNo;
    private Long id;
    private Date startDate;
    private Date endDate;
}
