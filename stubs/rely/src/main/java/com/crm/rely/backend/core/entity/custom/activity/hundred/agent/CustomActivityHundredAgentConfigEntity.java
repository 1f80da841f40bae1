// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.hundred.agent;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class CustomActivityHundredAgentConfigEntity {

    private Date activityEndTime;
    private Date activityStartTime;
    private Long agentId;
    private List<Long> agentIds;
    private Date applicationEndTime;
    private Date applicationStartTime;
    private String countrys;
}
