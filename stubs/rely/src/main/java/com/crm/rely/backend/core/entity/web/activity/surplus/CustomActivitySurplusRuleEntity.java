// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.surplus;

import lombok.Data;

@Data
public class CustomActivitySurplusRuleEntity {
}
