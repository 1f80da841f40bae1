// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle;

import com.crm.rely.backend.core.entity.base.PageSearchEntity;

import java.util.Date;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class WebActivityCustomDepositRaffleWeekSearchListEntity extends PageSearchEntity {

    private Date time;
    private Integer valid;
}
