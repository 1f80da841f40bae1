// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.deposit;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityDepositGiveListDto {

    private List<String> loginType;
    private List<WebActivityDepositGiveRuleDto> rulelist;
    private Long id;
}
