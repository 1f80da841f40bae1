// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.midyear.ten.percent.give;

import lombok.Data;

@Data
public class CustomActivityMidyearTenPercentGiveDto {
}
