// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.popup;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class WebActivityCustomDepositRafflePopupUpdateEntity {

    private Long id;
    private String account;
    private BigDecimal amount;
    private String name;
}
