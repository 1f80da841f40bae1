// Stands in for the shared library.
package com.crm.rely.backend.core.dto.activity.ucoin;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityUcoinRewardDto {

    private BigDecimal amount;
    private BigDecimal completeVolume;
    private BigDecimal depositAmount;
    private String serial;
    private Integer status;
    private Integer ucoinType;
    private BigDecimal balance;
    private String country;
    private Long customId;
    private Date endDate;
    private Date endTime;
    private Date initTime;
    private Long login;
    private Date modifyTime;
    private BigDecimal needVolume;
    private String platform;
    private Integer withdrawStatus;
    private Long id;
    private Date addTime;
    private Long agentId;
    private Long cId;
    private String countryEnName;
    private String countryName;
    private String name;
    private BigDecimal needAmount;
}
