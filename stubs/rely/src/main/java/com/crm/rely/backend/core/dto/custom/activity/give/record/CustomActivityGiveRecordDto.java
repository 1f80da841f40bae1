// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.give.record;

import lombok.Data;

@Data
public class CustomActivityGiveRecordDto {
}
