// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleWeekRaffleEntity {

    private Date endDate;
    private Date startDate;
}
