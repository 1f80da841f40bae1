// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityRewardEntity {

    private BigDecimal amount;
    private BigDecimal depositAmount;
    private Date initTime;
    private Long login;
    private String serial;
}
