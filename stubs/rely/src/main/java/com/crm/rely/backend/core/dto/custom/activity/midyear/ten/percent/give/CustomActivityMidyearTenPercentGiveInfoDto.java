// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.midyear.ten.percent.give;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityMidyearTenPercentGiveInfoDto {

    private Date activityEndTime;
    private Date activityStartTime;
    private Date applicationEndTime;
    private Date applicationStartTime;
    private Integer[] loginTypes;
    private Integer show;
    private Integer useApply;
}
