// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.monthly;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityMonthlyUpdateEntity {

    private Long id;
    private List<CustomActivityMonthlyRuleEntity> rulelist;
    private List<String> state;
}
