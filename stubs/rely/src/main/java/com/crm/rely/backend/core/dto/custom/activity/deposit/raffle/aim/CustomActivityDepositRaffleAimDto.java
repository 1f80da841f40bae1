// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.deposit.raffle.aim;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleAimDto {

    private Long id;
    private Long customId;
    private Long cId;
    private String name;
    private Long agentId;
    private String country;
    private String countryName;
    private String countryEnName;
    private Integer raffleNumber;
    private Float tradeVolume;
    private Integer aimStatus;
    private Date aimDate;
    private Date startTime;
    private Date endTime;
}
