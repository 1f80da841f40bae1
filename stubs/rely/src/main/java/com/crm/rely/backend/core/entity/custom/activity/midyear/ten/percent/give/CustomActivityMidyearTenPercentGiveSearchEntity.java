// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomActivityMidyearTenPercentGiveSearchEntity extends PageSearchEntity {

    private String stamp;
    private Long cId;
    private Integer activityStatus;
}
