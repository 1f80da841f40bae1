// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.monthly;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class CustomActivityMonthlyGiveAmountEntity {

    private Long cId;
    private List<Long> cIds;
    private Long customId;
    private Date endDate;
    private List<Long> loginTypes;
    private Date startDate;
}
