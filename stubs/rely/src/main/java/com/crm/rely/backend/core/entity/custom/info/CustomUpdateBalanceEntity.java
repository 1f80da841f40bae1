// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.info;

import com.crm.rely.backend.core.constant.CustomWalletSourceEnum;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomUpdateBalanceEntity {

    private BigDecimal balance;
    private Long customId;
    private String note;
    private CustomWalletSourceEnum source;
}
