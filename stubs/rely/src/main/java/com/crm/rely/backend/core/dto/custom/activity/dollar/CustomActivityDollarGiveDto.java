// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.dollar;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityDollarGiveDto {
    private Long id;
    private Long activityDollarId;
    private Long customId;
    private Long ruleId;
    private Integer status;
    private Date addTime;
    private BigDecimal depositAmount;
    private BigDecimal standardVolume;
    private BigDecimal ecnVolume;
    private BigDecimal centVolume;
    private BigDecimal rewardAmount;
}
