// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.interest.rate;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityInterestRateExtraConfigDto {

    private Long id;
    private Integer interestRateExtraDay;
    private BigDecimal max;
    private BigDecimal min;
    private String type;
    private Integer use;
}
