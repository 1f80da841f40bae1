// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.aim;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleAimDto {
}
