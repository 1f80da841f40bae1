// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit;

import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityDepositGiveMqAddEntity {

    private BigDecimal amount;
    private Date initTime;
    private Long login;
}
