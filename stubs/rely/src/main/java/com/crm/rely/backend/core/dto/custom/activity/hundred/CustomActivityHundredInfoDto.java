// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.hundred;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityHundredInfoDto {

    private Long id;
    private Date activityEndTime;
    private Date activityStartTime;
    private Integer activityStatus;
    private String addIp;
    private Date addTime;
    private Long addUser;
    private Long agentId;
    private BigDecimal amountGive;
    private Integer balanceStatus;
    private Long cId;
    private Integer closeTradeStatus;
    private String country;
    private String countryEnName;
    private String countryName;
    private Integer creditStatus;
    private String currency;
    private Long customId;
    private Long groupType;
    private Long login;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
    private String name;
    private Long oldGroupType;
    private String platform;
    private Integer realizationBalanceStatus;
    private Integer realizationCreditStatus;
    private Date realizationEndTime;
    private Integer realizationStatus;
    private Integer status;
    private String approveDesc;
}
