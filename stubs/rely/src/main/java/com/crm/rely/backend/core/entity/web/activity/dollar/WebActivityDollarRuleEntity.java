// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.dollar;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class WebActivityDollarRuleEntity {
    private BigDecimal depositAmount;
    private BigDecimal standardVolume;
    private BigDecimal ecnVolume;
    private BigDecimal centVolume;
    private BigDecimal rewardAmount;
}
