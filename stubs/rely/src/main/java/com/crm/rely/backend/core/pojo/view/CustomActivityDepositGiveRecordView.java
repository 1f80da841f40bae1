// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityDepositGiveRecordView {

    private Long activityId;
    private Long agentId;
    private Long cId;
    private Double credit;
    private Integer creditStatus;
    private String currency;
    private Long customId;
    private BigDecimal limitAmount;
    private Long login;
    private String name;
    private String platform;
}
