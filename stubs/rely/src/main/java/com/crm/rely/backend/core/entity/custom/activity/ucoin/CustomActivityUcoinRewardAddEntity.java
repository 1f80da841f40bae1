// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.ucoin;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityUcoinRewardAddEntity {

    private Date addTime;
    private Long agentId;
    private BigDecimal amount;
    private BigDecimal balance;
    private Long cId;
    private BigDecimal completeVolume;
    private String country;
    private String countryEnName;
    private String countryName;
    private Long customId;
    private BigDecimal depositAmount;
    private Date endDate;
    private Date initTime;
    private Long login;
    private String name;
    private BigDecimal needAmount;
    private BigDecimal needVolume;
    private String platform;
    private Integer status;
    private Integer withdrawStatus;
    private String serial;
}
