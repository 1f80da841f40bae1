// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.surplus;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivitySurplusRuleEntity {
    private Integer level;
    private BigDecimal needAmount;
    private BigDecimal needVolume;
    private BigDecimal amount;
    private BigDecimal creditAmount;
}
