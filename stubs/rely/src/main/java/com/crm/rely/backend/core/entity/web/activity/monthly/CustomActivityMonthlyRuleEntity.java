// Stands in for the shared library.
package com.crm.rely.backend.core.entity.web.activity.monthly;

import lombok.Data;

@Data
public class CustomActivityMonthlyRuleEntity {
}
