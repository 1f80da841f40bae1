// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.hundred;

import lombok.Data;

@Data
public class CustomActivityHundredApproveEntity {

    private String approveDesc;
    private Long id;
    private Integer status;
}
