// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.hundred.agent;

import lombok.Data;

@Data
public class CustomActivityHundredAgentApproveEntity {

    private String approveDesc;
    private Long id;
    private Integer status;
}
