// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit;

import com.crm.rely.backend.core.constant.CustomActivityDepositRaffleSourceEnum;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleAddNumberEntity {

    private String content;
    private Long customId;
    private Integer number;
    private CustomActivityDepositRaffleSourceEnum sourceEnum;
}
