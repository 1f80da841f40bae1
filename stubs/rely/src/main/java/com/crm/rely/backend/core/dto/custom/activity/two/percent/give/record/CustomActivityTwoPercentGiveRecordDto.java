// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.two.percent.give.record;

import lombok.Data;

@Data
public class CustomActivityTwoPercentGiveRecordDto {
}
