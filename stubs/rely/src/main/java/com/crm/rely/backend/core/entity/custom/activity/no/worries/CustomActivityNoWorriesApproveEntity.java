// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.no.worries;

import lombok.Data;

@Data
public class CustomActivityNoWorriesApproveEntity {

    private String approveDesc;
    private Long id;
    private Integer status;
}
