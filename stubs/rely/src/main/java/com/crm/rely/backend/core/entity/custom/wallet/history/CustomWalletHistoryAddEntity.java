// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.wallet.history;

import com.crm.rely.backend.core.constant.CustomWalletSourceEnum;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomWalletHistoryAddEntity {

    private BigDecimal amount;
    private Long cId;
    private Long customId;
    private String note;
    private CustomWalletSourceEnum source;
}
