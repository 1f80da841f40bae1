// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.two.percent.give;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityTwoPercentGiveWithdrawEntity {

    private BigDecimal amount;
    private Long customId;
    private Long login;
    private String platform;
}
