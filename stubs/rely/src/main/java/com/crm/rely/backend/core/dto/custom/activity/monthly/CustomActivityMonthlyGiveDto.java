// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.monthly;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityMonthlyGiveDto {

    private Long cId;
    private BigDecimal completeVolume;
    private BigDecimal depositAmount;
    private String endDate;
    private Integer level;
    private BigDecimal needAmount;
    private BigDecimal needVolume;
    private Long activityId;
    private Date addTime;
    private Date applyTime;
    private Long customId;
    private Date endTime;
    private String giveName;
    private Integer giveStatus;
    private Date grantTime;
    private String logisticsOrder;
    private String name;
    private Integer reimburseStatus;
    private String serial;
    private Date startTime;
    private Integer status;
    private Long id;
    private Long agentId;
    private BigDecimal balance;
    private String country;
    private String countryEnName;
    private String countryName;
    private String email;
    private String firstName;
    private String lastName;
    private String modifyIp;
    private String nameEn;
    private String phone;
}
