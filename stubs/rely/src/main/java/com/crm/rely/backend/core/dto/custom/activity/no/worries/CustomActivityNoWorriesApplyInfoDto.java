// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.no.worries;

import lombok.Data;

@Data
public class CustomActivityNoWorriesApplyInfoDto {

    private Long login;
    private String platform;
    private String currency;
    private Integer type;
    private Float balance;
    private Float credit;
    private Float floating;
    private Float equity;
}
