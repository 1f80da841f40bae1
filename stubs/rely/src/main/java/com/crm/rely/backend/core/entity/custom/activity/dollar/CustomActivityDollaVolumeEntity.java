// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.dollar;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityDollaVolumeEntity {

    private BigDecimal centVolume;
    private BigDecimal ecnVolume;
    private String month;
    private BigDecimal standardVolume;
}
