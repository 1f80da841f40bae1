// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.midyear.ten.percent.give;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityWithdrawNoticeEntity {

    private BigDecimal amount;
    private Long customId;
    private Long login;
    private String platform;
}
