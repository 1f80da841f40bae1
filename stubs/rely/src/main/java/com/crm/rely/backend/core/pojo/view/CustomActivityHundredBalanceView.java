// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import com.crm.rely.backend.core.pojo.table.CustomActivityHundredTable;

import java.math.BigDecimal;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class CustomActivityHundredBalanceView extends CustomActivityHundredTable {

    private Float balance;
    private Float credit;
    private Float floating;
    private String note;
    private BigDecimal realizationAmount;
}
