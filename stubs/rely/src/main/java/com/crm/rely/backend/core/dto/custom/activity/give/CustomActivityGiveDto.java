// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.give;

import lombok.Data;

@Data
public class CustomActivityGiveDto {
}
