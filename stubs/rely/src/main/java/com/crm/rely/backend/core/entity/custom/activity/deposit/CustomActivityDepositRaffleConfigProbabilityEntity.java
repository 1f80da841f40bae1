// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit;

import java.util.List;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleConfigProbabilityEntity {

    private Float max;
    private Float min;
    private List<CustomActivityDepositRaffleConfigProbabilityRewardEntity> rewards;
}
