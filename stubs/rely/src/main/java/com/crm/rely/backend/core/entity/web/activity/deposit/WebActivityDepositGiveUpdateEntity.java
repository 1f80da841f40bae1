// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.deposit;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityDepositGiveUpdateEntity {

    private Long id;
    private List<String> loginType;
    private List<WebActivityDepositGiveRuleEntity> rulelist;
}
