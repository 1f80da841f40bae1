// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.interest.rate;

import lombok.Data;

@Data
public class CustomActivityInterestRateAddEntity {

    private Long customId;
}
