// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.hundred.elite.agent;

import lombok.Data;

@Data
public class CustomActivityHundredEliteAgentApproveEntity {

    private String approveDesc;
    private Long id;
    private Integer status;
}
