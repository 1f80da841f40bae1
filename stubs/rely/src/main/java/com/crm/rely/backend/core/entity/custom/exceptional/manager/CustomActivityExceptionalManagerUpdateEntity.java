// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.exceptional.manager;

import lombok.Data;

@Data
public class CustomActivityExceptionalManagerUpdateEntity {

    private Integer activityStatus;
    private Long id;
    private Integer restore;
}
