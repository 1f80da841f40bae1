// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.exceptional.manager.reason;

import lombok.Data;

@Data
public class CustomActivityExceptionalManagerReasonDto {

    private Long id;
    private String reason;
}
