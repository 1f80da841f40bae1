// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.dollar;

import java.util.List;

import lombok.Data;

@Data
public class WebActivityDollarAddEntity {

    private List<WebActivityDollarRuleEntity> rulelist;
    private List<String> state;
}
