// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityNoWorriesBalanceView {

    private Long id;
    private Integer activityStatus;
    private BigDecimal compensateAmount;
    private Integer compensateStatus;
    private Long customId;
    private Float equity;
    private Long login;
    private Date modifyTime;
    private Integer revokeStatus;
}
