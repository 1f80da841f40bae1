// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.dollar;

import lombok.Data;

@Data
public class CustomActivityDollarGiveEntity {

    private Long id;
    private Long ruleId;
    private Long customId;
}
