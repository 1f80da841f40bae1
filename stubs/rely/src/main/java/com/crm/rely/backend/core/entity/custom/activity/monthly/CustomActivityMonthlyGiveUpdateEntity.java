// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.monthly;

import lombok.Data;

@Data
public class CustomActivityMonthlyGiveUpdateEntity {

    private Long id;
    private String logisticsOrder;
    private String giveName;
    private Long customId;
}
