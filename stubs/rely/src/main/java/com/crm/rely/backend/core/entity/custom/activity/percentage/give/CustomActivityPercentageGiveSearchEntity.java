// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.percentage.give;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomActivityPercentageGiveSearchEntity extends PageSearchEntity {

    private String stamp;
    private Long customId;
    private Long cId;
    private Long login;
    private Integer status;
}
