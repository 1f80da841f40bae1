// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit;

import com.crm.rely.backend.core.constant.CustomActivityDepositRaffleSourceEnum;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleUpdateNumberEntity {

    private Long customId;
    private Integer raffleResidueNumber;
    private CustomActivityDepositRaffleSourceEnum sourceEnum;
}
