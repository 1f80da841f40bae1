// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleConfigEntity {

    private Date activityEndTime;
    private Date activityRaffleEndTime;
    private Date activityStartTime;
    private Integer aimDayLimitNumber;
    private Integer aimExpireDay;
    private Integer expireTimeDay;
    private Double payCnMinNumber;
    private Integer payDayLimitNumber;
    private Double payOtherMinNumber;
    private BigDecimal popupMinAmount;
    private List<CustomActivityDepositRaffleConfigProbabilityEntity> probabilitys;
    private String users;
    private Integer weekRaffle;
}
