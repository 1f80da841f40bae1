// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.give;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityGiveMqAddEntity {

    private BigDecimal amount;
    private Long login;
}
