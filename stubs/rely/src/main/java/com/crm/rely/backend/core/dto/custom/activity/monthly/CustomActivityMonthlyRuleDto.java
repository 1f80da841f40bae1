// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.monthly;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityMonthlyRuleDto {

    private Integer level;
    private BigDecimal needAmount;
    private BigDecimal needVolume;
    private Long activityId;
    private Long id;
}
