// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.requite;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityRequiteApplyWithdrawEntity {

    private BigDecimal amount;
    private Long customId;
}
