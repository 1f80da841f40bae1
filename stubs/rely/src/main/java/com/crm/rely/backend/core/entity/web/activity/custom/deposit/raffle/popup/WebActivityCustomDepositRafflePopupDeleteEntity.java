// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.custom.deposit.raffle.popup;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityCustomDepositRafflePopupDeleteEntity {

    private List<Long> ids;
}
