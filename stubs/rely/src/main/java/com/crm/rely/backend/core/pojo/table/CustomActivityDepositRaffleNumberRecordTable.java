// Stands in for the shared library: the custom_activity_deposit_raffle_number_record table.
package com.crm.rely.backend.core.pojo.table;

import com.crm.rely.backend.core.constant.CustomActivityDepositRaffleSourceEnum;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "custom_activity_deposit_raffle_number_record")
public class CustomActivityDepositRaffleNumberRecordTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Long customId;
    private Date expireEmptyTime;
    private Integer raffleExpireNumber;
    private Long raffleId;
    private Integer raffleNumber;
    private Integer raffleResidueNumber;
    private String source;
    private Date sourceDate;
    private Date expireTime;
    private String content;
    private CustomActivityDepositRaffleSourceEnum sourceEnum;
    private Date aimDate;
    private Integer aimStatus;
    private Date endTime;
    private Date startTime;
    private Float tradeVolume;
    private String addIp;
    private Date addTime;
    private Long agentId;
    @Column(name = "c_id")
    private Long CId;
    private String country;
    private String countryEnName;
    private String countryName;
    private String name;
}
