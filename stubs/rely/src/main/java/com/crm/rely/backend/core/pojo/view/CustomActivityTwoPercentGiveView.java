// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityTwoPercentGiveView {

    private Long id;
    private Long customId;
    private Long cId;
    private Long agentId;
    private String name;
    private String country;
    private String countryName;
    private String countryEnName;
    private Integer activityStatus;
    private Integer revokeStatus;
    private BigDecimal creditInitialAmount;
    private BigDecimal creditTotalAmount;
    private Date activityStartTime;
    private Date activityEndTime;
    private Date addTime;
}
