// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.no.worries;

import lombok.Data;

@Data
public class CustomActivityNoWorriesApplyInfoDto {
}
