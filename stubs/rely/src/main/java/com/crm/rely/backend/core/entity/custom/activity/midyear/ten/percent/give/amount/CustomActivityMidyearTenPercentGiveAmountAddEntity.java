// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give.amount;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityMidyearTenPercentGiveAmountAddEntity {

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
