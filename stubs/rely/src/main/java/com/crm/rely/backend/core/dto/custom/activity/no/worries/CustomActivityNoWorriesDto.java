// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.no.worries;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityNoWorriesDto {

    private Long id;
    private Integer activityStatus;
    private String addIp;
    private Date addTime;
    private Long addUser;
    private Long agentId;
    private Date approveTime;
    private Long cId;
    private BigDecimal compensateAmount;
    private Integer compensateStatus;
    private Date compensateTime;
    private String country;
    private String countryEnName;
    private String countryName;
    private Long customId;
    private Long login;
    private Integer loginType;
    private Date modifyTime;
    private String name;
    private String note;
    private String platform;
    private Integer realizationBalanceStatus;
    private Integer realizationCreditStatus;
    private Integer revokeStatus;
    private Date revokeTime;
    private Integer status;
}
