// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class AccountInfoView {

    private Float balance;
    private Float credit;
    private String currency;
    private BigDecimal equity;
}
