// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.two.percent.give.agent;

import lombok.Data;

@Data
public class CustomActivityTwoPercentGiveAgentDto {

    private Long id;
    private Long agentId;
    private String agentName;
    private String agentIbNo;
}
