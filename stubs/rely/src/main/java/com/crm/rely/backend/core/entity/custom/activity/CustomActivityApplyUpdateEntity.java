// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityApplyUpdateEntity {

    private Long id;
    private Integer fundType;
    private BigDecimal giveAmount;
    private BigDecimal creditLimit;
}
