// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.deposit;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityDepositGiveRuleDto {

    private List<String> country;
    private Long activityId;
}
