// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class AccountAmountView {

    private BigDecimal balance;
    private Float credit;
}
