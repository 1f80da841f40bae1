// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.dollar;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityDollaVolumeEntity {

    private BigDecimal centVolume = BigDecimal.ZERO;
    private BigDecimal ecnVolume = BigDecimal.ZERO;
    private String month;
    private BigDecimal standardVolume = BigDecimal.ZERO;
}
