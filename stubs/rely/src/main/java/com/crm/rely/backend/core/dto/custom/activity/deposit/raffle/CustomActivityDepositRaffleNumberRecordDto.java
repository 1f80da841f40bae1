// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.deposit.raffle;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleNumberRecordDto {
}
