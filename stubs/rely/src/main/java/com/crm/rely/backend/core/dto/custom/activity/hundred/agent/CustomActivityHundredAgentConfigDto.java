// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.hundred.agent;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class CustomActivityHundredAgentConfigDto {

    private Integer show;
    private Date activityEndTime;
    private Date activityStartTime;
    private Long agentId;
    private List<Long> agentIds;
    private Date applicationEndTime;
    private Date applicationStartTime;
    private String countrys;
}
