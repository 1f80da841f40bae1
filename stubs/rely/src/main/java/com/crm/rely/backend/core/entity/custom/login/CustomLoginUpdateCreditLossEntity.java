// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.login;

import lombok.Data;

@Data
public class CustomLoginUpdateCreditLossEntity {

    private Integer creditLoss;
    private Long id;
}
