// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.dollar;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityDollarRuleDto {

    private Integer display;
    private Long ruleId;
    private Long activityId;
    private BigDecimal centVolume;
    private BigDecimal depositAmount;
    private BigDecimal ecnVolume;
    private BigDecimal rewardAmount;
    private BigDecimal standardVolume;
    private Long id;
}
