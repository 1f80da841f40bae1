// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.hundred.elite.agent;

import lombok.Data;

@Data
public class CustomActivityHundredEliteAgentDto {
}
