// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.custom.deposit.raffle;

import lombok.Data;

@Data
public class WebActivityCustomDepositRaffleWeekSearchDto {
}
