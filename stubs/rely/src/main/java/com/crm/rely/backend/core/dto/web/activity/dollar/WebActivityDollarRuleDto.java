// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.dollar;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class WebActivityDollarRuleDto {
    private Long id;
    private Long activityId;
    private BigDecimal depositAmount;
    private BigDecimal standardVolume;
    private BigDecimal ecnVolume;
    private BigDecimal centVolume;
    private BigDecimal rewardAmount;
}
