// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomLoginBalanceAndTradeNumberView {

    private BigDecimal balance;
    private String currency;
    private Integer lastMonthTradeNumber;
}
