// Stands in for the shared library: the custom_activity_deposit_raffle table.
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
@Table(name = "custom_activity_deposit_raffle")
public class CustomActivityDepositRaffleTable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    private String addIp;
    private Date addTime;
    private Long agentId;
    @Column(name = "c_id")
    private Long CId;
    private String country;
    private String countryEnName;
    private String countryName;
    private Long customId;
    private String name;
    private Integer raffleResidueNumber;
    private Float tradeVolume;
}
