// Stands in for the shared library.
package com.crm.rely.backend.core.dto.web.activity.dollar;

import lombok.Data;

@Data
public class WebActivityDollarRuleDto {
}
