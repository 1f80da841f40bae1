// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.hundred;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomActivityHundredSearchEntity extends PageSearchEntity {

    private Integer export;
    private String stamp;
}
