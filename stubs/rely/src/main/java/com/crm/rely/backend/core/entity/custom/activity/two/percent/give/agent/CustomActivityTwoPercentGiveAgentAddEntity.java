// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.two.percent.give.agent;

import lombok.Data;

@Data
public class CustomActivityTwoPercentGiveAgentAddEntity {

    private String agentIbNo;
}
