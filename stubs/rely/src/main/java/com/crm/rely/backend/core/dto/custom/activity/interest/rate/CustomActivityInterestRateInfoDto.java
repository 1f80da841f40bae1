// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.interest.rate;

import com.crm.rely.backend.core.entity.custom.activity.interest.rate.config.CustomActivityInterestRateConfigDetailEntity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class CustomActivityInterestRateInfoDto {

    private Date activityEndDate;
    private Date activityStartDate;
    private BigDecimal balance;
    private Integer cumulativeWithdrawDay;
    private List<CustomActivityInterestRateConfigDetailEntity> details;
    private List<CustomActivityInterestRateExtraConfigDto> extraConfigs;
    private Integer interestRateExtraRemainingDay;
    private BigDecimal interestRateMonthTotalAmount;
    private BigDecimal interestRateTotalAmount;
    private Integer lastMonthTradeNumber;
}
