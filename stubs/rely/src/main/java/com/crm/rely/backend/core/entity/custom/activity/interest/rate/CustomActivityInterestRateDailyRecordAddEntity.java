// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.interest.rate;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityInterestRateDailyRecordAddEntity {

    private Long agentId;
    private BigDecimal balance;
    private Long cId;
    private Date calculateDate;
    private Long customId;
    private BigDecimal interestRate;
    private BigDecimal interestRateAmount;
    private BigDecimal interestRateExtra;
    private BigDecimal interestRateExtraAmount;
    private Integer lastMonthTradeNumber;
    private String name;
}
