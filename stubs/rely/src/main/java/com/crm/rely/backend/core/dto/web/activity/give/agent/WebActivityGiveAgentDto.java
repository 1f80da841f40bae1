// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.give.agent;

import lombok.Data;

@Data
public class WebActivityGiveAgentDto {

    private String agentIbNo;
    private Long id;
}
