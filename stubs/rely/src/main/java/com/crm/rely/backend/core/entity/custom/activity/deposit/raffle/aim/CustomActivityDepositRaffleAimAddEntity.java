// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.aim;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleAimAddEntity {

    private Long customId;
    private Date endTime;
    private Integer raffleNumber;
    private Date startTime;
    private String addIp;
    private Date addTime;
    private Long agentId;
    private Long cId;
    private String country;
    private String countryEnName;
    private String countryName;
    private String name;
    private Integer raffleResidueNumber;
    private Float tradeVolume;
}
