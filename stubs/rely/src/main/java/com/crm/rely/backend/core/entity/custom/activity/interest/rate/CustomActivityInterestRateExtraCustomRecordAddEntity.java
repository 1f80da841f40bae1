// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.interest.rate;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityInterestRateExtraCustomRecordAddEntity {

    private Date addTime;
    private Long cId;
    private Long customId;
    private Long extraConfigId;
    private Date modifyTime;
}
