// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.interest.rate.config;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class CustomActivityInterestRateConfigEntity {

    private Date activityEndDate;
    private Date activityStartDate;
    private List<CustomActivityInterestRateConfigDetailEntity> details;
}
