// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.two.percent.give.amount;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityTwoPercentGiveAmountAddEntity {

    private Long activityId;
    private Long agentId;
    private BigDecimal balance;
    private Long cId;
    private BigDecimal credit;
    private String currency;
    private Long customId;
    private Long login;
    private String name;
    private String platform;
}
