// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.hundred;

import lombok.Data;

@Data
public class CustomActivityHundredApplyInfoDto {

    private Float balance;
    private Long agentId;
    private Float credit;
    private String currency;
    private String dealLogin;
    private Float floating;
    private String followLogin;
    private Long groupType;
    private Long login;
    private String platform;
    private Integer type;
}
