// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.custom.deposit.raffle.popup;

import lombok.Data;

@Data
public class WebActivityCustomDepositRafflePopupSearchDto {
}
