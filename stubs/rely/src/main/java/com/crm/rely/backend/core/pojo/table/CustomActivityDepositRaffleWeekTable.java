// Stands in for the shared library: the custom_activity_deposit_raffle_week table.
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.entity.custom.activity.deposit.raffle.week.CustomActivityDepositRaffleWeekCustomSubmitAnswerEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Data;

@Data
@Entity
@Table(name = "custom_activity_deposit_raffle_week")
public class CustomActivityDepositRaffleWeekTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String account;
    private String addIp;
    private Date addTime;
    @Column(name = "c_id")
    private Long CId;
    private String content;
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
    private Long agentId;
    @Transient
    private CustomActivityDepositRaffleWeekCustomSubmitAnswerEntity answer;
}
