// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.midyear.ten.percent.give.agent;

import lombok.Data;

@Data
public class CustomActivityMidyearTenPercentGiveAgentDto {

    private Long id;
    private Long agentId;
    private String agentName;
    private String agentIbNo;
}
