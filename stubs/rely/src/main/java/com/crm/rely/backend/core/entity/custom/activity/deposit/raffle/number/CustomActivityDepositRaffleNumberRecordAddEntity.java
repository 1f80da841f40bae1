// Stands in for the shared library.
package com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.number;

import com.crm.rely.backend.core.constant.CustomActivityDepositRaffleSourceEnum;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleNumberRecordAddEntity {

    private String content;
    private Long customId;
    private Date expireTime;
    private Long raffleId;
    private Integer raffleNumber;
    private Integer raffleResidueNumber;
    private CustomActivityDepositRaffleSourceEnum sourceEnum;
    private Date aimDate;
    private Integer aimStatus;
    private Date endTime;
    private Date startTime;
    private Float tradeVolume;
    private String addIp;
    private Date addTime;
    private Long agentId;
    private Long cId;
    private String country;
    private String countryEnName;
    private String countryName;
    private String name;
}
