// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle;

import lombok.Data;

@Data
public class WebActivityCustomDepositRaffleAddEntity {

    private Integer valid;
}
