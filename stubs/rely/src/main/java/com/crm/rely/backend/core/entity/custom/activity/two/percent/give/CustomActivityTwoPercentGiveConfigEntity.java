// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.two.percent.give;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityTwoPercentGiveConfigEntity {

    private Date activityEndTime;
    private Date activityStartTime;
    private Date applicationEndTime;
    private Date applicationStartTime;
    private BigDecimal giveAmountPercentage;
    private Integer[] loginTypes;
    private BigDecimal maxGiveAmount;
}
