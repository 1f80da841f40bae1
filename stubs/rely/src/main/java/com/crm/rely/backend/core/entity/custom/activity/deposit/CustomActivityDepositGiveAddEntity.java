// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityDepositGiveAddEntity {

    private Long agentId;
    private BigDecimal amount;
    private Long cId;
    private String country;
    private String countryEnName;
    private String countryName;
    private String currency;
    private Long customId;
    private Date initTime;
    private BigDecimal limitAmount;
    private Long login;
    private Long loginType;
    private String name;
    private String platform;
}
