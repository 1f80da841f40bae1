// Stands in for the shared library.
package com.crm.rely.backend.core.dto.activity.ucoin;

import java.math.BigDecimal;
import java.util.List;

import lombok.Data;

@Data
public class CustomActivityUcoinDto {

    private BigDecimal amount;
    private BigDecimal completeVolume;
    private BigDecimal depositAmount;
    private Integer status;
    private List<CustomActivityUcoinRewardDto> ucoinList;
}
