// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.surplus;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivitySurplusGiveDto {

    private Long id;
    private Long activityId;
    private Long customId;
    private Long cId;
    private String name;
    private Long login;
    private String platform;
    private Integer level;
    private BigDecimal needAmount;
    private BigDecimal depositAmount;
    private BigDecimal amount;
    private BigDecimal creditAmount;
    private BigDecimal needVolume;
    private BigDecimal completeVolume;
    private BigDecimal balance;
    private Integer status;
    private Integer revokeCredit;
    private Integer withdrawStatus;
    private Date addTime;
    private Date endDate;
    private Date endTime;
}
