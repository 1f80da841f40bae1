// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.percentage.give;

import lombok.Data;

@Data
public class CustomActivityPercentageGiveInfoEntity {

    private Long customId;
}
