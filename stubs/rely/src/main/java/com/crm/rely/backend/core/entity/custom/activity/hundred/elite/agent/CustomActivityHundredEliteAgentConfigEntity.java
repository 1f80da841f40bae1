// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class CustomActivityHundredEliteAgentConfigEntity {

    private Date activityEndTime;
    private Date activityStartTime;
    private List<Long> agentIds;
    private Date applicationEndTime;
    private Date applicationStartTime;
    private String countrys;
}
