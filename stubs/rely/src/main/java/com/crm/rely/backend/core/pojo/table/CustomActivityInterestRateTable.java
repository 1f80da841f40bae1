// Stands in for the shared library: the custom_activity_interest_rate table.
package com.crm.rely.backend.core.pojo.table;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "custom_activity_interest_rate")
public class CustomActivityInterestRateTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long agentId;
    private BigDecimal balance;
    @Column(name = "c_id")
    private Long CId;
    private Long customId;
    private Integer giftCountdown;
    private Integer interestRateExtraRemainingDay;
    private BigDecimal interestRateMonthTotalAmount;
    private BigDecimal interestRateTotalAmount;
    private Integer lastMonthTradeNumber;
    private String name;
}
