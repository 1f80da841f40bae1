// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.login;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomLoginUpdateActivationEntity {

    private Integer activation;
    private BigDecimal cumulativeAmount;
    private Long login;
    private BigDecimal quotaAmount;
}
