// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomActivityDepositRaffleWeekSearchEntity extends PageSearchEntity {

    private Long customId;
    private String stamp;
}
