// Stands in for the shared library: the custom_activity_interest_rate_daily_record table.
package com.crm.rely.backend.core.pojo.table;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "custom_activity_interest_rate_daily_record")
public class CustomActivityInterestRateDailyRecordTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long agentId;
    private BigDecimal balance;
    @Column(name = "c_id")
    private Long CId;
    private Date calculateDate;
    private Long customId;
    private BigDecimal interestRate;
    private BigDecimal interestRateAmount;
    private BigDecimal interestRateExtra;
    private BigDecimal interestRateExtraAmount;
    private Integer lastMonthTradeNumber;
    private String name;
}
