// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.give.agent;

import java.util.Date;

import lombok.Data;

@Data
public class WebActivityGiveAgentSaveEntity {

    private Long id;
    private String ip;
    private Date time;
    private Long userId;
    private String agentIbNo;
}
