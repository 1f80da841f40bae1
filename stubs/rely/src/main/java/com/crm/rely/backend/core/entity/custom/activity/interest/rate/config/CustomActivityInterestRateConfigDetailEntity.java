// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.interest.rate.config;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityInterestRateConfigDetailEntity {

    private BigDecimal max;
    private BigDecimal min;
    private BigDecimal rate;
}
