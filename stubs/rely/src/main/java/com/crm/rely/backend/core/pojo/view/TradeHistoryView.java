// Stands in for the shared library.
package com.crm.rely.backend.core.pojo.view;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class TradeHistoryView {

    private Long cId;
    private Integer loginType;
    private BigDecimal volume;
}
