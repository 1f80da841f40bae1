// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.dollar;

import lombok.Data;

@Data
public class CustomActivityDollarAddEntity {

    private Long customId;
}
