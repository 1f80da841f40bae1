// Stands in for the shared library.
package com.crm.rely.backend.core.entity.risk.close.trade.record;

import lombok.Data;

@Data
public class RiskCloseTradeRecordAddEntity {

    private Long login;
    private String note;
    private String platform;
}
