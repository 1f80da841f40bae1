// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.oc;

import com.crm.rely.backend.core.entity.web.activity.oc.WebActivityOcScheduledRuleCountryEntity;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityOcScheduledRuleDto {

    private String ibNo;
    private Integer ruleNumber;
    private List<WebActivityOcScheduledRuleCountryEntity> ruleCountrys;
}
