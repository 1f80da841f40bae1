// Stands in for the shared library.
package com.crm.rely.backend.core.entity.risk.revoke.credit.rule.login;

import lombok.Data;

@Data
public class RiskRevokeCreditRuleLoginMqDeleteEntity {

    private Long login;
}
