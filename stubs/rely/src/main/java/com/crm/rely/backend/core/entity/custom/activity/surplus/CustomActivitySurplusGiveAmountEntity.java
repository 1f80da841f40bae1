// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.surplus;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivitySurplusGiveAmountEntity {

    private Long cId;
    private Long customId;
    private Long login;
    private Date startDate;
}
