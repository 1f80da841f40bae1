// Stands in for the shared library.
package com.crm.rely.backend.core.entity.risk.revoke.credit.rule.login;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class RiskRevokeCreditRuleLoginAddEntity {

    private Long login;
    private String platform;
    private BigDecimal ratio;
}
