// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.deposit.raffle;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleCustomRaffleDto {

    private BigDecimal amount;
    private Integer raffleResidueNumber;
}
