// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.deposit;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityDepositGiveRuleEntity {

    private List<String> country;
}
