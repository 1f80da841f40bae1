// Stands in for the shared library.
package com.crm.rely.backend.core.dto.ib.account;

import lombok.Data;

@Data
public class AccountInfoDto {

    private Long login;
    private String platform;
    private Integer type;
}
