// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit.amount;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityDepositGiveAmountAddEntity {

    private Long activityId;
    private Long agentId;
    private Long cId;
    private BigDecimal credit;
    private String currency;
    private Long customId;
    private BigDecimal limitAmount;
    private Long login;
    private String name;
    private String platform;
}
