// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.percentage.give;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityPercentageGiveAddEntity {

    private Long cId;
    private Long customId;
    private Long login;
    private String name;
    private String stamp;
    private BigDecimal amount;
}
