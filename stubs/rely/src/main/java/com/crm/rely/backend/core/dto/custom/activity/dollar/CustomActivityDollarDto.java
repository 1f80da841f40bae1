// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.dollar;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityDollarDto {

    private String displayDate;
    private String endDate;
    private String startDate;
    private Long activityId;
    private Date addTime;
    private BigDecimal applyDepositAmount;
    private Integer applyGiveNum;
    private String applyVolume;
    private Long customId;
    private BigDecimal depositAmount;
    private Date endTime;
    private Date modifyTime;
    private String name;
    private Integer status;
    private Long id;
    private Long agentId;
    private BigDecimal balance;
    private Long cId;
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
