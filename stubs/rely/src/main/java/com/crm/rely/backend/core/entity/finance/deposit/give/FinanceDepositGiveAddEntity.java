// Stands in for the shared library.
package com.crm.rely.backend.core.entity.finance.deposit.give;

import com.crm.rely.backend.core.constant.FinanceGiveEnum;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class FinanceDepositGiveAddEntity {

    private BigDecimal amount;
    private BigDecimal creditLimit;
    private String currency;
    private Long customId;
    private String giveContent;
    private FinanceGiveEnum giveSource;
    private Long login;
    private String note;
    private Integer type;
}
