// Stands in for the shared library: the custom_activity_interest_rate_extra_config table.
package com.crm.rely.backend.core.pojo.table;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import java.math.BigDecimal;

import lombok.Data;

@Data
@Entity
@Table(name = "custom_activity_interest_rate_extra_config")
public class CustomActivityInterestRateExtraConfigTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String type;
    private BigDecimal min;
    private BigDecimal max;
    private Integer interestRateExtraDay;
}
