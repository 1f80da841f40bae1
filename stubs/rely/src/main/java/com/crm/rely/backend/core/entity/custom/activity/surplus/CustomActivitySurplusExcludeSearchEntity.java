// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.surplus;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomActivitySurplusExcludeSearchEntity extends PageSearchEntity {

    private Long login;
}
