// Stands in for the shared library: the custom_activity_deposit_raffle_aim table.
package com.crm.rely.backend.core.pojo.table;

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
@Table(name = "custom_activity_deposit_raffle_aim")
public class CustomActivityDepositRaffleAimTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private Date aimDate;
    private Integer aimStatus;
    private Long customId;
    private Date endTime;
    private Integer raffleNumber;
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
    private Integer raffleResidueNumber;
}
