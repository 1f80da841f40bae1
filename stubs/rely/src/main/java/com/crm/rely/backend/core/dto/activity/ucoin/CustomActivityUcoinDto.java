// Stands in for the shared library.
package com.crm.rely.backend.core.dto.activity.ucoin;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class CustomActivityUcoinDto {

    private BigDecimal amount = BigDecimal.ZERO;
    private BigDecimal completeVolume;
    private BigDecimal depositAmount;
    private Integer status = 0;
    private List<CustomActivityUcoinRewardDto> ucoinList;
}
