// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.surplus;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivitySurplusRuleDto {

    private Boolean giveFlag;
    private Long activityId;
    private BigDecimal needAmount;
    private Integer level;
    private Long id;
    private BigDecimal amount;
    private BigDecimal needVolume;
    private BigDecimal creditAmount;
}
