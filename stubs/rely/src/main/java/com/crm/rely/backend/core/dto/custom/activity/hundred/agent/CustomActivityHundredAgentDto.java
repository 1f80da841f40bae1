// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.hundred.agent;

import lombok.Data;

@Data
public class CustomActivityHundredAgentDto {
}
