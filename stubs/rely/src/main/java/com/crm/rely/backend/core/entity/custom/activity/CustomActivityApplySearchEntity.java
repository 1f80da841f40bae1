// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomActivityApplySearchEntity extends PageSearchEntity {

    private Integer completeStatus;
    private Long customId;
    private Date endDate;
    private String stamp;
    private Date startDate;
    private Integer status;
}
