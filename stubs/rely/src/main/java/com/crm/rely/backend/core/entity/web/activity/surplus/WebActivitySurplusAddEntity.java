// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.surplus;

import java.util.List;

import lombok.Data;

@Data
public class WebActivitySurplusAddEntity {

    private List<CustomActivitySurplusRuleEntity> rulelist;
    private List<String> state;
}
