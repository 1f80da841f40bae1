// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.dollar;

import java.math.BigDecimal;

import lombok.Data;

@Data
public class CustomActivityDollarVolumeDto {

    private BigDecimal centVolume;
    private BigDecimal ecnVolume;
    private BigDecimal standardVolume;
}
