// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityApplySearchDto {

    private BigDecimal balance;
    private BigDecimal credit;
    private Float equity;
    private Float floating;
    private Integer leverage;
    private Long activityId;
    private String activityImage;
    private String addIp;
    private Date addTime;
    private Long addUser;
    private String advertImage;
    private String advertUrl;
    private Long agentId;
    private String approveDesc;
    private Date approveTime;
    private String approveUser;
    private Long cId;
    private String closeFunctions;
    private Integer completeStatus;
    private String content;
    private String coverImage;
    private BigDecimal creditLimit;
    private Integer creditLoss;
    private Long customId;
    private Date deliveryTime;
    private Date endTime;
    private Integer fundType;
    private BigDecimal giveAmount;
    private Long groupTypeActivity;
    private Long groupTypeComplete;
    private String hot;
    private String lang;
    private Long login;
    private Long loginType;
    private String modifyIp;
    private Date modifyTime;
    private Long modifyUser;
    private String name;
    private String participationNote;
    private String platform;
    private String seniorSetting;
    private String serial;
    private Date startTime;
    private Integer status;
    private String subTitle;
    private String title;
    private Integer valid;
    private Long id;
    private Long pushMessageId;
}
