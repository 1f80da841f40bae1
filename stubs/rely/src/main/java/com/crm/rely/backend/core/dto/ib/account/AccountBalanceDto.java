// Stands in for the shared library.
package com.crm.rely.backend.core.dto.ib.account;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class AccountBalanceDto {

    private BigDecimal balance;
    private BigDecimal credit;
    private Float equity;
    private Float floating;
    private Integer leverage;
}
