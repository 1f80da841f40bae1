// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleWeekCustomSubmitEntity {

    private CustomActivityDepositRaffleWeekCustomSubmitAnswerEntity answer;
    private Long customId;
    private Integer customSubmitStatus;
    private String serial;
}
