// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.exceptional.manager.reason;

import lombok.Data;

@Data
public class CustomActivityExceptionalManagerReasonUpdateEntity {

    private Long id;
    private String reason;
}
