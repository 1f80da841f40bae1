// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.exceptional.manager;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomActivityExceptionalManagerSearchEntity extends PageSearchEntity {

    private Integer activityStatus;
    private Long login;
}
