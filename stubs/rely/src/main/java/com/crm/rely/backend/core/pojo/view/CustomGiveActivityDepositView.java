// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomGiveActivityDepositView {

    private Long id;
    private Long customId;
    private Long cId;
    private Long agentId;
    private Long login;
    private String platform;
    private String name;
    private String country;
    private String countryName;
    private String countryEnName;
    private Integer activityStatus;
    private BigDecimal initAmount;
    private Date initTime;
    private BigDecimal totalAmount;
    private Integer oldLeverage;
    private Integer newLeverage;
    private Date addTime;
}
