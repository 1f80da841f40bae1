// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.requite;

import lombok.Data;

@Data
public class CustomActivityRequiteApplyApproveEntity {

    private Long id;
}
