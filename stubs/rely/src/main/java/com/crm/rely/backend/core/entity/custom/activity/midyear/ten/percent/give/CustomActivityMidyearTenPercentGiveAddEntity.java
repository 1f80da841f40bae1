// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityMidyearTenPercentGiveAddEntity {

    private Long agentId;
    private BigDecimal amount;
    private Long cId;
    private String country;
    private String countryEnName;
    private String countryName;
    private String currency;
    private Long customId;
    private Long login;
    private Integer loginType;
    private String name;
    private String platform;
}
