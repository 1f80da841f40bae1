// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.interest.rate;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityInterestRateLoginAddEntity {

    private BigDecimal balance;
    private String currency;
    private Long login;
}
