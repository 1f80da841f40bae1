// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleWeekAddEntity {

    private Long agentId;
    private Long cId;
    private String country;
    private String countryEnName;
    private String countryName;
    private Long customId;
    private String name;
}
