// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleConfigProbabilityRewardEntity {

    private String name;
    private Double rewardProbability;
}
