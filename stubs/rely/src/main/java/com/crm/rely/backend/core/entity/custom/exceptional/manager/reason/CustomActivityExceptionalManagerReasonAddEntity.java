// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.exceptional.manager.reason;

import lombok.Data;

@Data
public class CustomActivityExceptionalManagerReasonAddEntity {

    private String reason;
}
