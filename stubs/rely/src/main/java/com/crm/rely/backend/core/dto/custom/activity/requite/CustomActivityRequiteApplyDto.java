// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.requite;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityRequiteApplyDto {

    private Long id;
    private Date addTime;
    private Long agentId;
    private BigDecimal amount;
    private Date approveTime;
    private BigDecimal balance;
    private Long cId;
    private String country;
    private String countryEnName;
    private String countryName;
    private Long customId;
    private BigDecimal depositAmount;
    private Integer endStatus;
    private Date endTime;
    private Date initTime;
    private Long login;
    private String name;
    private String platform;
    private String requiteVoucherUrl;
    private Integer status;
    private String serial;
}
