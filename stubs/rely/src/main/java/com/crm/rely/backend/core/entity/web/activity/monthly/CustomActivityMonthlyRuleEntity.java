// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.monthly;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityMonthlyRuleEntity {
    private Integer level;
    private BigDecimal needAmount;
    private BigDecimal needVolume;
}
