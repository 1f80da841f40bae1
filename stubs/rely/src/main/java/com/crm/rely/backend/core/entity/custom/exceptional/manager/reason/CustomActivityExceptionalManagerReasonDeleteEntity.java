// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.exceptional.manager.reason;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityExceptionalManagerReasonDeleteEntity {

    private List<Long> ids;
}
