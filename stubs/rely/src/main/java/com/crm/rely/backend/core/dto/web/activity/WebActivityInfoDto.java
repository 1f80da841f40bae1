// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity;

import com.crm.rely.backend.core.entity.web.activity.surplus.CustomActivitySurplusRuleEntity;

import java.util.Date;
import java.util.List;

import lombok.Data;

@Data
public class WebActivityInfoDto {

    private Integer customApply;
    private Integer show;
    private String agentIbNo;
    private String country;
    private String excludeIbNo;
    private String state;
    private Long id;
    private List<CustomActivitySurplusRuleEntity> rulelist;
    private Date displayDate;
    private Integer giveNum;
    private Date startDate;
    private Date endDate;
}
