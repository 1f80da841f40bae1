// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.hundred;

import lombok.Data;

@Data
public class CustomActivityHundredApplyEntity {

    private Long customId;
}
