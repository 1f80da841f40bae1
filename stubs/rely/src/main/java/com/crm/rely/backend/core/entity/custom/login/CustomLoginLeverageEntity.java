// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.login;

import lombok.Data;

@Data
public class CustomLoginLeverageEntity {

    private Integer leverage;
    private Long login;
    private Integer loginStatus;
}
