// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.requite;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityRequiteApplyApproveEntity {

    private Long id;
    private Integer status;
    private Date approveTime;
}
