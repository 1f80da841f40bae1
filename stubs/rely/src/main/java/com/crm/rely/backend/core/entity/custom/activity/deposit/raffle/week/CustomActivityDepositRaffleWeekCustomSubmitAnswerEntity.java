// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleWeekCustomSubmitAnswerEntity {

    private String nickname;
}
