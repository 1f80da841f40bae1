// Stands in for the shared library.
package com.crm.rely.backend.core.dto.custom.activity.deposit.raffle;

import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekCustomSubmitAnswerEntity;

import java.util.Date;

import lombok.Data;

@Data
public class CustomActivityDepositRaffleWeekDto {

    private CustomActivityDepositRaffleWeekCustomSubmitAnswerEntity answer;
    private String content;
    private String account;
    private String addIp;
    private Date addTime;
    private Long cId;
    private String country;
    private String countryEnName;
    private String countryName;
    private Long customId;
    private Integer customSubmitStatus;
    private Integer marketStatus;
    private String name;
    private String serial;
    private Integer status;
    private String nickname;
    private Long id;
    private Long agentId;
}
