// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit.raffle;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleVolumeTradeEntity {

    private Date endDate;
    private String platform;
    private Date startDate;
}
